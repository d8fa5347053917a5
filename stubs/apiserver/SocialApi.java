/*
 * Part of the stand-in for the app's API server (see ApiServer and Part): the dynamics, user homepages, drift bottles, uploads and videos.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class SocialApi implements Part {
    final ApiServer s;

    SocialApi(ApiServer server) {
        s = server;
    }

    @Override
    public Object computed(String name, Map<String, String> p, JSONObject me, JSONObject who) {
        return null;
    }
}
