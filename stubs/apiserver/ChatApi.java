/*
 * Part of the stand-in for the app's API server (see ApiServer and Part): private chat, conversations and 1:1 calls (it publishes to the user topics through the broker).
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class ChatApi implements Part {
    final ApiServer s;

    ChatApi(ApiServer server) {
        s = server;
    }

    @Override
    public Object computed(String name, Map<String, String> p, JSONObject me, JSONObject who) {
        return null;
    }
}
