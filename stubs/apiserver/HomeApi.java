/*
 * Part of the stand-in for the app's API server (see ApiServer and Part): the login, home lists, search, ranks and web pages.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class HomeApi implements Part {
    final ApiServer s;
    final JSONObject seed;
    /** The ranking rewards claimed, as "type:rank:uid" (the diamond rank's as "diamond:uid"). */
    final Set<String> claimed = new HashSet<>();

    HomeApi(ApiServer server) {
        s = server;
        seed = s.partSeed("home");
        final ApiServer.Handler rankList = s.routes.get("rank/list");
        s.routes.put("rank/list", (p, me) -> withRewards(rankList.handle(p, me), p.getOrDefault("type", "wealth"), me));
        for (final String type : new String[]{"wealth", "charm"}) {
            s.routes.put("rank/all/" + type, (p, me) -> rankAll(rankList, type, me));
            s.routes.put("rank/prize/" + type, (p, me) -> prize(rankList, type, p, me));
        }
        s.routes.put("rank/diamond", this::diamondRank);
        s.routes.put("rank/get-diamond-prize", this::diamondPrize);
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

    // ---------------------------------------------------------------- ranking rewards

    static String rank(JSONObject row) {
        return row.getString("rank");
    }

    /**
     * The ranking sections with the links of the full list and of the reward claim; the first
     * three may claim the reward once, on their own row.
     */
    JSONObject withRewards(JSONObject reply, String type, JSONObject me) {
        for (Object o : reply.getJSONArray("list")) {
            JSONObject section = (JSONObject) o;
            section.put("link", "rank/all/" + type);
            section.put("click_link", "rank/prize/" + type);
            section.put("detail_name", "查看全部");
            section.put("intro", "榜单前三名可领取一次奖励");
            for (Object r : section.getJSONArray("list")) {
                rewardButton((JSONObject) r, type, me);
            }
        }
        return reply;
    }

    void rewardButton(JSONObject row, String type, JSONObject me) {
        if (me != null && row.getLongValue("uid") == me.getLongValue("uid") && seed.getJSONObject("rank_prizes").containsKey(rank(row))) {
            boolean done = claimed.contains(type + ":" + rank(row) + ":" + me.getLongValue("uid"));
            row.put("button_text", done ? "已领取" : "领取");
            row.put("button_click", done ? "0" : "1");
        }
    }

    JSONArray ranked(ApiServer.Handler rankList, String type, JSONObject me) throws Exception {
        Map<String, String> q = new LinkedHashMap<>();
        q.put("type", type);
        JSONObject reply = withRewards(rankList.handle(q, me), type, me);
        return reply.getJSONArray("list").getJSONObject(0).getJSONArray("list");
    }

    /** rank/all/TYPE: one ranking in full, the user's own row last. */
    JSONObject rankAll(ApiServer.Handler rankList, String type, JSONObject me) throws Exception {
        JSONArray rows = ranked(rankList, type, me);
        JSONObject mine = null;
        for (Object o : rows) {
            if (me != null && ((JSONObject) o).getLongValue("uid") == me.getLongValue("uid")) {
                mine = ((JSONObject) o).clone();
            }
        }
        if (mine == null && me != null) {
            mine = s.lists.card(me, new LinkedHashMap<>(), me);
            mine.put("rank", "未上榜");
            mine.put("title", me.getString("nickname"));
            mine.put("text", "");
            mine.put("button_text", "");
            mine.put("button_click", "0");
        }
        if (mine != null) {
            rows.add(mine);
        }
        JSONObject reply = ApiServer.ok();
        reply.put("name", "charm".equals(type) ? "魅力榜" : "财富榜");
        reply.put("detail_name", "规则");
        reply.put("intro", "榜单前三名可领取一次奖励");
        reply.put("link", "rank/all/" + type);
        reply.put("click_link", "rank/prize/" + type);
        reply.put("list", rows);
        return reply;
    }

    /** rank/prize/TYPE?rank=R: the reward of rank R, once, for the user who holds that rank now. */
    JSONObject prize(ApiServer.Handler rankList, String type, Map<String, String> p, JSONObject me) throws Exception {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        String rank = p.getOrDefault("rank", "");
        JSONArray prizes = seed.getJSONObject("rank_prizes").getJSONArray(rank);
        boolean holds = false;
        for (Object o : ranked(rankList, type, me)) {
            holds |= ((JSONObject) o).getLongValue("uid") == me.getLongValue("uid") && rank.equals(rank((JSONObject) o));
        }
        if (prizes == null || !holds) {
            return ApiServer.error("prize_error", "没有可领取的奖励");
        }
        if (!claimed.add(type + ":" + rank + ":" + me.getLongValue("uid"))) {
            return ApiServer.error("prize_claimed", "奖励已经领取过了");
        }
        for (Object o : prizes) {
            JSONObject prize = (JSONObject) o;
            if ("coins".equals(prize.getString("kind"))) {
                me.put("coins", me.getLongValue("coins") + prize.getLongValue("number"));
            }
        }
        JSONObject reply = ApiServer.ok();
        reply.put("prize", prizes);
        return reply;
    }

    // ---------------------------------------------------------------- the diamond rank

    /** The women who were given gifts, most diamonds first: a user's diamonds are her gift income (charm). */
    List<JSONObject> diamondRanked() {
        List<JSONObject> ranked = new ArrayList<>();
        for (JSONObject u : s.users.values()) {
            if (u.getIntValue("gender") == 2 && u.getIntValue("staff") == 0 && u.getLongValue("charm") > 0) {
                ranked.add(u);
            }
        }
        ranked.sort(Comparator.comparingLong((JSONObject u) -> u.getLongValue("charm")).reversed());
        return ranked;
    }

    /** rank/diamond: the rules, the first ten, and the user's own place; the places with a prize claim it once. */
    JSONObject diamondRank(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        JSONArray prizes = seed.getJSONObject("diamond_rank").getJSONArray("prizes");
        List<JSONObject> ranked = diamondRanked();
        JSONArray list = new JSONArray();
        for (int i = 0; i < Math.min(10, ranked.size()); i++) {
            list.add(new JSONObject(true).fluentPut("avatar", ranked.get(i).getString("avatar")).fluentPut("nickname", ranked.get(i).getString("nickname"))
                    .fluentPut("rank_number", String.valueOf(i + 1)).fluentPut("score", String.valueOf(ranked.get(i).getLongValue("charm"))));
        }
        int place = ranked.indexOf(me);
        boolean prize = place >= 0 && place < prizes.size();
        boolean done = claimed.contains("diamond:" + me.getLongValue("uid"));
        JSONObject mine = new JSONObject(true);
        mine.put("avatar", me.getString("avatar"));
        mine.put("nickname", me.getString("nickname"));
        mine.put("gender", String.valueOf(me.getIntValue("gender")));
        mine.put("rank_number", place < 0 ? "" : String.valueOf(place + 1));
        mine.put("score", String.valueOf(me.getLongValue("charm")));
        mine.put("prize_money", prize ? prizes.getJSONObject(place).getString("number") : "");
        mine.put("button_text", !prize ? "暂无奖励" : done ? "已领取" : "领取");
        mine.put("button_click", prize && !done ? "1" : "0");
        JSONObject reply = ApiServer.ok();
        reply.put("intro", seed.getJSONObject("diamond_rank").getString("intro"));
        reply.put("list", list);
        reply.put("myData", mine);
        return reply;
    }

    /** rank/get-diamond-prize: the prize of the user's place, once. */
    JSONObject diamondPrize(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        JSONArray prizes = seed.getJSONObject("diamond_rank").getJSONArray("prizes");
        int place = diamondRanked().indexOf(me);
        if (place < 0 || place >= prizes.size()) {
            return ApiServer.error("prize_error", "没有可领取的奖励");
        }
        if (!claimed.add("diamond:" + me.getLongValue("uid"))) {
            return ApiServer.error("prize_claimed", "奖励已经领取过了");
        }
        return ApiServer.payPrize(me, prizes.getJSONObject(place));
    }
}
