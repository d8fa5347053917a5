/*
 * Part of the stand-in for the app's API server (see ApiServer and Part): the me pages, wallet and payments, shop, noble, levels, tasks, invites, follows and work orders.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class MeApi implements Part {
    final ApiServer s;

    MeApi(ApiServer server) {
        s = server;
    }

    @Override
    public Object computed(String name, Map<String, String> p, JSONObject me, JSONObject who) {
        return null;
    }
}
