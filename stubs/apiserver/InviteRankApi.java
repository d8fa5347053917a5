/*
 * Part of the stand-in for the app's API server (see ApiServer and Part): the invite rank's daily
 * prize (the teacher prize). Each day the user who brought the most invitees wins it; the winner
 * claims it once, and is told of it (room_open) on entering a room while it is unclaimed.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

class InviteRankApi implements Part {
    final ApiServer s;
    final JSONObject seed;
    /** The draws, newest first: {winner_id, uid, date, claimed, rooms (where room_open waits)}. */
    final List<JSONObject> winners = new ArrayList<>();
    /** When the running day's draw is due (ms). */
    long nextDraw;

    InviteRankApi(ApiServer server) {
        s = server;
        seed = s.partSeed("invite");
        s.routes.put("rank/invite-winner", this::inviteWinner);
        s.routes.put("rank/get-invite-winner", this::getInviteWinner);
        s.routes.put("rank/get-invite-winner-prize", this::prize);
        s.routes.put("rank/invite-winner-history", this::history);
        // The draw of the day before the server started; the next one at midnight.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        nextDraw = midnight.getTimeInMillis();
        drawIfDue();
    }

    /** Draws each day that has ended: its winner is the user with the most invitees. */
    void drawIfDue() {
        while (System.currentTimeMillis() >= nextDraw) {
            JSONObject best = null;
            int most = 0;
            for (JSONObject u : s.users.values()) {
                int n = s.lists.invitees(java.util.Collections.singletonList(u.getLong("uid"))).size();
                if (n > most) {
                    best = u;
                    most = n;
                }
            }
            if (best != null) {
                JSONObject w = new JSONObject(true);
                w.put("winner_id", String.valueOf(winners.size() + 1));
                w.put("uid", best.getLong("uid"));
                w.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(nextDraw - 1)));
                w.put("claimed", false);
                w.put("rooms", new JSONArray());
                winners.add(0, w);
            }
            nextDraw += 24 * 3600 * 1000L;
        }
    }

    String prizeText() {
        return seed.getJSONObject("prize").getLongValue("number") + seed.getJSONObject("prize").getString("name");
    }

    @Override
    public Object computed(String name, Map<String, String> p, JSONObject me, JSONObject who) {
        if (!"room/in".equals(name) || me == null) {
            return null;
        }
        // An unclaimed prize: the room keeps a room_open for the winner alone until it is claimed.
        for (JSONObject w : winners) {
            if (w.getLongValue("uid") == me.getLongValue("uid") && !w.getBooleanValue("claimed")) {
                JSONObject m = new JSONObject(true);
                m.put("type", "room_open");
                m.put("room_id", who.getString("uid"));
                m.put("msg_id", "i" + System.nanoTime());
                m.put("created_at_ms", System.currentTimeMillis());
                m.put("hide", 1);
                m.put("show_uid", new JSONArray(java.util.Collections.singletonList(me.getString("uid"))));
                m.put("data", new JSONObject(true).fluentPut("custom",
                        new JSONArray(java.util.Collections.singletonList(new JSONObject(true).fluentPut("action", "rank/invite-winner")))));
                s.broker().keep(RoomApi.topic(who.getString("uid")), JSON.toJSONString(m));
                w.getJSONArray("rooms").add(who.getString("uid"));
            }
        }
        return null;
    }

    /** A winner as the dialog and the history list read it. */
    JSONObject row(JSONObject w, JSONObject me) {
        JSONObject u = s.users.get(w.getLong("uid"));
        boolean mine = me != null && w.getLongValue("uid") == me.getLongValue("uid");
        JSONObject row = new JSONObject(true);
        row.put("winner_id", w.getString("winner_id"));
        row.put("uid", u.getString("uid"));
        row.put("nickname", u.getString("nickname"));
        row.put("avatar", u.getString("avatar"));
        row.put("date", w.getString("date"));
        row.put("prize_text", prizeText());
        row.put("button_text", w.getBooleanValue("claimed") ? "已领取" : mine ? "领取" : "未领取");
        row.put("button_click", mine && !w.getBooleanValue("claimed") ? "1" : "0");
        return row;
    }

    /** rank/invite-winner: the time to the next draw, the rules and the last winner. */
    JSONObject inviteWinner(Map<String, String> p, JSONObject me) {
        drawIfDue();
        JSONObject r = ApiServer.ok();
        r.put("end_in", String.valueOf((nextDraw - System.currentTimeMillis()) / 1000));
        r.put("intro", seed.getString("intro"));
        r.put("join_text", "今天邀请好友最多的人获得" + prizeText());
        r.put("tips", me == null ? "" : "你已邀请" + s.lists.invitees(java.util.Collections.singletonList(me.getLong("uid"))).size() + "位好友");
        if (!winners.isEmpty()) {
            r.put("last_winner", row(winners.get(0), me));
        }
        return r;
    }

    /** rank/get-invite-winner: the result of the draw that just ended. */
    JSONObject getInviteWinner(Map<String, String> p, JSONObject me) {
        drawIfDue();
        if (winners.isEmpty()) {
            return ApiServer.error("no_winner", "本期没有获奖者");
        }
        JSONObject w = winners.get(0);
        boolean win = me != null && w.getLongValue("uid") == me.getLongValue("uid");
        JSONObject r = ApiServer.ok();
        r.put("win", win ? "1" : "0");
        r.put("winner_id", w.getString("winner_id"));
        r.put("money", prizeText());
        r.put("tips", win ? "恭喜你获得师徒奖" : s.users.get(w.getLong("uid")).getString("nickname") + "获得了师徒奖");
        r.put("user", s.lists.card(s.users.get(w.getLong("uid")), p, me));
        return r;
    }

    /** rank/get-invite-winner-prize?winner_id=..: the winner takes the prize, once. */
    JSONObject prize(Map<String, String> p, JSONObject me) {
        for (JSONObject w : winners) {
            if (me == null || !w.getString("winner_id").equals(p.get("winner_id")) || w.getLongValue("uid") != me.getLongValue("uid")) {
                continue;
            }
            if (w.getBooleanValue("claimed")) {
                return ApiServer.error("prize_claimed", "奖励已经领取过了");
            }
            w.put("claimed", true);
            for (Object room : w.getJSONArray("rooms")) {
                s.broker().keep(RoomApi.topic((String) room), "");
            }
            return ApiServer.payPrize(me, seed.getJSONObject("prize"));
        }
        return ApiServer.error("prize_error", "没有可领取的奖励");
    }

    /** rank/invite-winner-history: the winners, newest first, the asking winner's prize claimable. */
    JSONObject history(Map<String, String> p, JSONObject me) {
        drawIfDue();
        JSONArray list = new JSONArray();
        for (JSONObject w : winners) {
            list.add(row(w, me));
        }
        JSONObject r = ApiServer.ok();
        r.put("title", "师徒奖");
        r.put("list", list);
        return r;
    }
}
