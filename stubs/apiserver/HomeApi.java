/*
 * Part of the stand-in for the app's API server (see ApiServer and Part): the login, home lists, search, ranks and web pages.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class HomeApi implements Part {
    final ApiServer s;
    final JSONObject seed;

    HomeApi(ApiServer server) {
        s = server;
        seed = s.partSeed("home");
    }

    @Override
    public Object computed(String name, Map<String, String> p, JSONObject me, JSONObject who) {
        switch (name) {
            case "splash_ad":
                return splashAd(me);
            case "soft_version":
                return seed.getJSONObject("soft_version");
            default:
                return null;
        }
    }

    /** The splash ad of the seed for the users it is aimed at (is_show 1); others get the server's default. */
    Object splashAd(JSONObject me) {
        JSONObject ad = seed.getJSONObject("splash_ad");
        if (me == null || !ad.getJSONArray("audience").toJavaList(Long.class).contains(me.getLong("uid"))) {
            return null;
        }
        JSONObject out = new JSONObject(true);
        out.put("is_show", "1");
        out.put("image", ad.get("image"));
        out.put("time", ad.get("time"));
        out.put("title", ad.get("title"));
        out.put("url", s.domain() + ad.getString("url"));
        return out;
    }
}
