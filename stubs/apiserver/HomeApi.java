/*
 * Part of the stand-in for the app's API server (see ApiServer and Part): the login, home lists, search, ranks and web pages.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class HomeApi implements Part {
    final ApiServer s;

    HomeApi(ApiServer server) {
        s = server;
    }

    @Override
    public Object computed(String name, Map<String, String> p, JSONObject me, JSONObject who) {
        return null;
    }
}
