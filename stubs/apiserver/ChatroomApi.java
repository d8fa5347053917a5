/*
 * Part of the stand-in for the app's API server (see ApiServer and Part): the room screens: room chat, user cards, seats, room settings, PK, fan clubs, room ranks and tasks.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class ChatroomApi implements Part {
    final ApiServer s;

    ChatroomApi(ApiServer server) {
        s = server;
    }

    @Override
    public Object computed(String name, Map<String, String> p, JSONObject me, JSONObject who) {
        return null;
    }
}
