/*
 * Part of the stand-in for the app's API server (see ApiServer and Part): the room core: entering and leaving live and voice rooms, going live, mics, gifts and music (it publishes to the room topics through the broker).
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class RoomApi implements Part {
    final ApiServer s;

    RoomApi(ApiServer server) {
        s = server;
    }

    @Override
    public Object computed(String name, Map<String, String> p, JSONObject me, JSONObject who) {
        return null;
    }
}
