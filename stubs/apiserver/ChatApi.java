/*
 * Part of the stand-in for the app's API server (see ApiServer and Part): private chat, conversations and 1:1 calls (it publishes to the user topics through the broker).
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ChatApi implements Part {
    final ApiServer s;
    /** The price rules of seed-chat.json: coins a text to a user costs, and the share the receiver earns. */
    final JSONObject seed;
    /** Every private message, in the JSON the app's MQTT parser reads, oldest first. */
    final List<JSONObject> messages = new ArrayList<>();
    /** Each user's conversation rows, by the peer's uid. */
    final Map<Long, Map<Long, JSONObject>> conversations = new LinkedHashMap<>();
    /** Calls being placed or held: the caller's uid and the callee's uid, by either side's uid. */
    final Map<Long, JSONObject> calls = new LinkedHashMap<>();
    /** The coin_log of each paid private photo or video, by "photo:id:uid" or "video:id:uid". */
    final Map<String, JSONObject> unlocked = new LinkedHashMap<>();
    long nextId = 1;

    ChatApi(ApiServer server) {
        s = server;
        seed = s.partSeed("chat");
        s.routes.put("coin/text", this::text);
        s.routes.put("user/send", this::typing);
        s.routes.put("user/send-audio", (p, me) -> media(p, me, "audio"));
        s.routes.put("user/send-pic", (p, me) -> media(p, me, "picture"));
        s.routes.put("chat/read", this::read);
        s.routes.put("chat/read-all", this::readAll);
        s.routes.put("chat/text", (p, me) -> me == null ? relogin() : ApiServer.ok());
        s.routes.put("chat/sort", this::sort);
        s.routes.put("chat/del", this::del);
        s.routes.put("chat/del-all", this::delAll);
        s.routes.put("chat/del-all-text", this::delAllText);
        s.routes.put("chat/report", this::report);
        s.routes.put("coin/chat-to", this::chatTo);
        s.routes.put("coin/chat-cancel", (p, me) -> callEvent(p, me, "chat_cancel", false));
        s.routes.put("coin/chat-refuse", (p, me) -> callEvent(p, me, "chat_refuse", false));
        s.routes.put("coin/chat-start", (p, me) -> callEvent(p, me, "chat_start", true));
        s.routes.put("coin/chat-end", (p, me) -> callEvent(p, me, "chat_end", false));
        s.routes.put("coin/chat-in", this::chatIn);
        s.routes.put("photo/send", (p, me) -> sendPrivate(p, me, "photo"));
        s.routes.put("video/send", (p, me) -> sendPrivate(p, me, "video"));
        s.routes.put("photo/view", (p, me) -> viewPrivate(p, me, "photo"));
        s.routes.put("video/view", (p, me) -> viewPrivate(p, me, "video"));
        s.routes.put("photo/pay", (p, me) -> payPrivate(p, me, "photo"));
        s.routes.put("video/pay", (p, me) -> payPrivate(p, me, "video"));
        s.routes.put("ad/sys-video-chat", this::adCall);
    }

    static JSONObject relogin() {
        return ApiServer.error("uid_or_token_err", "请重新登录");
    }

    JSONObject user(Map<String, String> p, String key) {
        String uid = p.getOrDefault(key, "");
        return uid.matches("\\d+") ? s.users.get(Long.parseLong(uid)) : null;
    }

    @Override
    public Object computed(String name, Map<String, String> p, JSONObject me, JSONObject who) {
        if (me == null) {
            return null;
        }
        switch (name) {
            case "chat_list":
                return chatList(p, me);
            case "msg_list":
                return msgList(p, me);
            case "video_chat_price":
                return who == null ? null : callPrice(who, "video");
            case "voice_chat_price":
                return who == null ? null : callPrice(who, "voice");
            // what the user earns a minute when who calls: text_money_rate percent of the user's own price
            case "video_chat_money":
                return who == null ? null : callPrice(me, "video") * seed.getLongValue("text_money_rate") / 100;
            case "voice_chat_money":
                return who == null ? null : callPrice(me, "voice") * seed.getLongValue("text_money_rate") / 100;
            default:
                return null;
        }
    }

    /** chat_list: the rows changed after last_time (ms), with the newest change as the next last_time. */
    JSONObject chatList(Map<String, String> p, JSONObject me) {
        long since = Long.parseLong(p.getOrDefault("last_time", "0").replaceAll("\\D", "0"));
        JSONArray list = new JSONArray();
        long last = since;
        for (JSONObject row : rows(me.getLongValue("uid")).values()) {
            if (row.getLongValue("updated_at") > since) {
                list.add(row);
                last = Math.max(last, row.getLongValue("updated_at"));
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        out.put("last_time", last);
        out.put("over", "0");
        return out;
    }

    /**
     * msg_list: the messages between the user and uid. all=0 gives those after chat_text_id (all
     * of them without one); all=1 gives up to 20 before it (the newest 20 without one).
     */
    JSONObject msgList(Map<String, String> p, JSONObject me) {
        long mine = me.getLongValue("uid");
        long peer = Long.parseLong(p.getOrDefault("uid", "0").replaceAll("\\D", "0"));
        List<JSONObject> between = new ArrayList<>();
        for (JSONObject m : messages) {
            long from = m.getLongValue("uid");
            long to = m.getLongValue("to_uid");
            boolean hidden = m.getJSONArray("hidden_for").contains(mine);
            if (!hidden && ((from == mine && to == peer) || (from == peer && to == mine))) {
                between.add(m);
            }
        }
        String anchor = p.get("chat_text_id");
        int at = -1;
        for (int i = 0; anchor != null && i < between.size(); i++) {
            if (anchor.equals(between.get(i).getString("chat_text_id"))) {
                at = i;
            }
        }
        List<JSONObject> page;
        if ("1".equals(p.get("all"))) {
            int end = anchor == null || at < 0 ? between.size() : at;
            page = between.subList(Math.max(0, end - 20), end);
        } else {
            page = between.subList(at + 1, between.size());
        }
        JSONArray list = new JSONArray();
        for (JSONObject m : page) {
            JSONObject copy = m.clone();
            copy.remove("hidden_for");
            list.add(copy);
        }
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        out.put("over", "0");
        return out;
    }

    Map<Long, JSONObject> rows(long uid) {
        return conversations.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    /** Keeps a message, updates both sides' conversation rows and publishes it to the receiver's topic. */
    JSONObject deliver(JSONObject from, JSONObject to, JSONObject data) {
        long now = System.currentTimeMillis();
        String id = String.valueOf(nextId++);
        JSONObject m = new JSONObject(true);
        m.put("type", "text");
        m.put("msg_id", id);
        m.put("chat_text_id", id);
        m.put("uid", from.getLongValue("uid"));
        m.put("to_uid", to.getLongValue("uid"));
        m.put("nickname", from.getString("nickname"));
        m.put("avatar", from.getString("avatar"));
        m.put("created_at_ms", now);
        m.put("data", data);
        m.put("hidden_for", new JSONArray());
        messages.add(m);
        String summary = summary(data);
        row(from, to, summary, now, false);
        row(to, from, summary, now, true);
        JSONObject push = m.clone();
        push.remove("hidden_for");
        s.broker().publish("user/" + to.getLongValue("uid"), push.toJSONString());
        return m;
    }

    static String summary(JSONObject data) {
        switch (data.getString("data_type")) {
            case "audio":
                return "[语音]";
            case "picture":
                return "[图片]";
            case "private_photo":
                return "[私照]";
            case "private_video":
                return "[私密视频]";
            case "gift":
                return "[礼物]";
            case "custom":
                // as NoticeText fills the message itself: each {i} becomes custom[i].text
                String text = data.getString("content");
                for (int i = 0; i < data.getJSONArray("custom").size(); i++) {
                    text = text.replace("{" + i + "}", data.getJSONArray("custom").getJSONObject(i).getString("text"));
                }
                return text;
            default:
                return data.getString("content");
        }
    }

    void row(JSONObject owner, JSONObject peer, String content, long now, boolean unread) {
        Map<Long, JSONObject> rows = rows(owner.getLongValue("uid"));
        JSONObject row = rows.get(peer.getLongValue("uid"));
        if (row == null) {
            row = new JSONObject(true);
            row.put("uid", peer.getLongValue("uid"));
            row.put("unreads", 0);
            row.put("sort", 0);
            row.put("can_sort", true);
            row.put("chat_type", "user");
            rows.put(peer.getLongValue("uid"), row);
        }
        row.put("nickname", peer.getString("nickname"));
        row.put("avatar", peer.getString("avatar"));
        JSONObject last = new JSONObject(true);
        last.put("content", content);
        row.put("last_msg", last);
        row.put("last_time", now);
        row.put("updated_at", now);
        if (unread) {
            row.put("unreads", row.getIntValue("unreads") + 1);
        }
    }

    /** The reply to a send: the kept message's ids, time and data. */
    static JSONObject sent(JSONObject m) {
        JSONObject msg = new JSONObject(true);
        for (String k : new String[]{"msg_id", "chat_text_id", "created_at_ms", "data"}) {
            msg.put(k, m.get(k));
        }
        JSONObject reply = ApiServer.ok();
        reply.put("msg", msg);
        return reply;
    }

    /**
     * coin/text: a text costs the coins that seed-chat.json's text_price names for the receiver
     * (none when it names none); the receiver earns text_money_rate percent of it as money. Too
     * few coins is refused with no_coin.
     */
    JSONObject text(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return relogin();
        }
        JSONObject to = user(p, "to_uid");
        String content = p.getOrDefault("content", "");
        if (to == null || content.trim().isEmpty()) {
            return ApiServer.error("param_error", "参数错误");
        }
        JSONObject data = new JSONObject(true);
        data.put("data_type", "text");
        data.put("content", content);
        JSONObject coinLog = pay(me, to, seed.getJSONObject("text_price").getLongValue(to.getString("uid")));
        if (coinLog == null) {
            return ApiServer.error("no_coin", "金币不足，请先充值");
        }
        if (!coinLog.isEmpty()) {
            data.put("coin_log", coinLog);
        }
        return sent(deliver(me, to, data));
    }

    /**
     * Takes price coins from the payer and gives the receiver text_money_rate percent as money;
     * returns each side's coin_log entry (empty for a free message), or null when the payer has too
     * few coins.
     */
    JSONObject pay(JSONObject payer, JSONObject receiver, long price) {
        JSONObject log = new JSONObject(true);
        if (price <= 0) {
            return log;
        }
        if (payer.getLongValue("coins") < price) {
            return null;
        }
        long money = price * seed.getLongValue("text_money_rate") / 100;
        payer.put("coins", payer.getLongValue("coins") - price);
        receiver.put("money", receiver.getLongValue("money") + money);
        JSONObject paid = new JSONObject(true);
        paid.put("coins", -price);
        paid.put("money", 0);
        paid.put("has_coins", payer.getLongValue("coins"));
        log.put(payer.getString("uid"), paid);
        JSONObject earned = new JSONObject(true);
        earned.put("coins", 0);
        earned.put("money", money);
        earned.put("has_coins", receiver.getLongValue("coins"));
        log.put(receiver.getString("uid"), earned);
        return log;
    }

    /** user/send type=typing: tells the receiver the user is typing; nothing is kept. */
    JSONObject typing(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return relogin();
        }
        JSONObject to = user(p, "to_uid");
        if (to == null) {
            return ApiServer.error("param_error", "参数错误");
        }
        JSONObject push = new JSONObject(true);
        push.put("type", p.getOrDefault("type", "typing"));
        push.put("msg_id", "typing_" + nextId++);
        push.put("uid", me.getLongValue("uid"));
        push.put("to_uid", to.getLongValue("uid"));
        push.put("nickname", me.getString("nickname"));
        push.put("avatar", me.getString("avatar"));
        push.put("created_at_ms", System.currentTimeMillis());
        push.put("content", p.getOrDefault("content", ""));
        s.broker().publish("user/" + to.getLongValue("uid"), push.toJSONString());
        return ApiServer.ok();
    }

    /** user/send-audio and user/send-pic: a voice message (url, length in s) or a picture (url), free. */
    JSONObject media(Map<String, String> p, JSONObject me, String type) {
        if (me == null) {
            return relogin();
        }
        JSONObject to = user(p, "to_uid");
        String url = p.getOrDefault("url", "");
        if (to == null || url.isEmpty()) {
            return ApiServer.error("param_error", "参数错误");
        }
        JSONObject data = new JSONObject(true);
        data.put("data_type", type);
        data.put("url", url);
        data.put("filename", url);
        if (type.equals("audio")) {
            data.put("duration", Long.parseLong(p.getOrDefault("length", "0").replaceAll("\\D", "0")));
        }
        return sent(deliver(me, to, data));
    }

    /** chat/read: the user has read the chat with to_uid; its row has no unreads any more. */
    JSONObject read(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return relogin();
        }
        JSONObject row = rows(me.getLongValue("uid")).get(Long.parseLong(p.getOrDefault("to_uid", "0").replaceAll("\\D", "0")));
        if (row != null) {
            row.put("unreads", 0);
        }
        return ApiServer.ok();
    }

    /** chat/read-all: the user has read every chat; no row has unreads any more. */
    JSONObject readAll(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return relogin();
        }
        for (JSONObject row : rows(me.getLongValue("uid")).values()) {
            row.put("unreads", 0);
        }
        return ApiServer.ok();
    }

    /** chat/sort: pins (sort 1) or unpins (0) the chat with to_uid. */
    JSONObject sort(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return relogin();
        }
        JSONObject row = rows(me.getLongValue("uid")).get(Long.parseLong(p.getOrDefault("to_uid", "0").replaceAll("\\D", "0")));
        if (row == null) {
            return ApiServer.error("not_found", "会话不存在");
        }
        row.put("sort", "1".equals(p.get("sort")) ? 1 : 0);
        return ApiServer.ok();
    }

    /** chat/del: drops the user's row of the chat with to_uid and hides its messages from the user. */
    JSONObject del(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return relogin();
        }
        long peer = Long.parseLong(p.getOrDefault("to_uid", "0").replaceAll("\\D", "0"));
        rows(me.getLongValue("uid")).remove(peer);
        hide(me.getLongValue("uid"), peer);
        return ApiServer.ok();
    }

    JSONObject delAll(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return relogin();
        }
        for (Long peer : new ArrayList<>(rows(me.getLongValue("uid")).keySet())) {
            hide(me.getLongValue("uid"), peer);
        }
        rows(me.getLongValue("uid")).clear();
        return ApiServer.ok();
    }

    /** chat/del-all-text: hides the messages of the chat with to_uid from the user; the row stays. */
    JSONObject delAllText(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return relogin();
        }
        hide(me.getLongValue("uid"), Long.parseLong(p.getOrDefault("to_uid", "0").replaceAll("\\D", "0")));
        return ApiServer.ok();
    }

    void hide(long mine, long peer) {
        for (JSONObject m : messages) {
            long from = m.getLongValue("uid");
            long to = m.getLongValue("to_uid");
            if ((from == mine && to == peer) || (from == peer && to == mine)) {
                m.getJSONArray("hidden_for").add(mine);
            }
        }
    }

    /** The coins a minute of a call with the user costs, from seed-chat.json's call_price (0 when it names none). */
    long callPrice(JSONObject callee, String chatType) {
        JSONObject prices = seed.getJSONObject("call_price").getJSONObject(callee.getString("uid"));
        return prices == null ? 0 : prices.getLongValue(chatType);
    }

    /** A call event to the other side of a call, in the JSON AVChatController reads. */
    void publishCall(JSONObject from, long to, String type, JSONObject data) {
        JSONObject push = new JSONObject(true);
        push.put("type", type);
        push.put("msg_id", type + "_" + nextId++);
        push.put("uid", from.getString("uid"));
        push.put("nickname", from.getString("nickname"));
        push.put("avatar", from.getString("avatar"));
        push.put("created_at_ms", System.currentTimeMillis());
        push.put("data", data);
        s.broker().publish("user/" + to, push.toJSONString());
    }

    /**
     * coin/chat-to: places a call to to_uid. The caller needs the coins of a first minute; the
     * callee gets chat_to over MQTT. Refused while either side is in a call.
     */
    JSONObject chatTo(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return relogin();
        }
        JSONObject to = user(p, "to_uid");
        String chatType = "voice".equals(p.get("chat_type")) ? "voice" : "video";
        if (to == null || to == me) {
            return ApiServer.error("param_error", "参数错误");
        }
        if (me.getLongValue("coins") < callPrice(to, chatType)) {
            return ApiServer.error("no_coin", "金币不足，请先充值");
        }
        if (calls.containsKey(me.getLongValue("uid")) || calls.containsKey(to.getLongValue("uid"))) {
            return ApiServer.error("busy", "对方正忙");
        }
        JSONObject call = new JSONObject(true);
        call.put("coin_chat_id", String.valueOf(nextId++));
        call.put("caller", me.getLongValue("uid"));
        call.put("callee", to.getLongValue("uid"));
        call.put("chat_type", chatType);
        call.put("state", "calling");
        call.put("minutes", 0);
        calls.put(me.getLongValue("uid"), call);
        calls.put(to.getLongValue("uid"), call);
        JSONObject data = new JSONObject(true);
        data.put("chat_type", chatType);
        data.put("coin_chat_id", call.getString("coin_chat_id"));
        data.put("created_from", p.getOrDefault("created_from", ""));
        publishCall(me, to.getLongValue("uid"), "chat_to", data);
        JSONObject reply = ApiServer.ok();
        JSONObject out = new JSONObject(true);
        out.put("coin_chat_id", call.getString("coin_chat_id"));
        out.put("nickname", to.getString("nickname"));
        out.put("avatar", to.getString("avatar"));
        reply.put("data", out);
        return reply;
    }

    /**
     * coin/chat-cancel, chat-refuse, chat-start and chat-end: tells the other side of the user's
     * call; start marks it held, the others end it.
     */
    JSONObject callEvent(Map<String, String> p, JSONObject me, String type, boolean start) {
        if (me == null) {
            return relogin();
        }
        JSONObject call = calls.get(me.getLongValue("uid"));
        if (call == null) {
            return ApiServer.error("no_chat", "通话已结束");
        }
        long peer = call.getLongValue("caller") == me.getLongValue("uid") ? call.getLongValue("callee") : call.getLongValue("caller");
        JSONObject data = new JSONObject(true);
        data.put("chat_type", call.getString("chat_type"));
        data.put("coin_chat_id", call.getString("coin_chat_id"));
        if (p.containsKey("action")) {
            data.put("action", p.get("action"));
        }
        if (p.containsKey("reason")) {
            data.put("reason", p.get("reason"));
        }
        if (start) {
            call.put("state", "held");
        } else {
            calls.remove(call.getLongValue("caller"));
            calls.remove(call.getLongValue("callee"));
        }
        publishCall(me, peer, type, data);
        return ApiServer.ok();
    }

    /**
     * coin/chat-in: the caller's report for one more minute of a held call: it costs the callee's
     * price, the callee earns text_money_rate percent of it; too few coins answers "err".
     */
    JSONObject chatIn(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return relogin();
        }
        JSONObject call = calls.get(me.getLongValue("uid"));
        if (call == null || !"held".equals(call.getString("state")) || call.getLongValue("caller") != me.getLongValue("uid")) {
            return ApiServer.error("no_chat", "通话已结束");
        }
        JSONObject callee = s.users.get(call.getLongValue("callee"));
        if (pay(me, callee, callPrice(callee, call.getString("chat_type"))) == null) {
            JSONObject err = ApiServer.error("no_coin", "金币不足");
            err.put("status", "err");
            return err;
        }
        call.put("minutes", call.getIntValue("minutes") + 1);
        JSONObject reply = ApiServer.ok();
        reply.put("coins", me.getLongValue("coins"));
        return reply;
    }

    /** chat/report: the caller's record of a call (data: data_type chat, status, chat_type, content), kept in the chat. */
    JSONObject report(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return relogin();
        }
        JSONObject to = user(p, "to_uid");
        if (to == null) {
            return ApiServer.error("param_error", "参数错误");
        }
        JSONObject data = com.alibaba.fastjson.JSON.parseObject(p.getOrDefault("data", "{}"));
        data.put("data_type", "chat");
        return sent(deliver(me, to, data));
    }

    /** A private photo or video of seed-chat.json's "photos" or "videos" by its id, or null. */
    JSONObject item(String kind, String id) {
        for (Object o : seed.getJSONArray(kind + "s")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** photo/send and video/send: sends one of the user's own private photos or videos to to_uid. */
    JSONObject sendPrivate(Map<String, String> p, JSONObject me, String kind) {
        if (me == null) {
            return relogin();
        }
        JSONObject item = item(kind, p.getOrDefault("id", ""));
        JSONObject to = user(p, "to_uid");
        if (item == null || item.getLongValue("uid") != me.getLongValue("uid") || to == null) {
            return ApiServer.error("404", "404");
        }
        JSONObject data = item.clone();
        data.put("data_type", "private_" + kind);
        return sent(deliver(me, to, data));
    }

    /**
     * photo/view and video/view: the item with its price, and the user's coin_log of it (empty
     * until paid; the owner needs none).
     */
    JSONObject viewPrivate(Map<String, String> p, JSONObject me, String kind) {
        if (me == null) {
            return relogin();
        }
        JSONObject item = item(kind, p.getOrDefault("id", ""));
        if (item == null) {
            return ApiServer.error("404", "404");
        }
        JSONObject reply = ApiServer.ok();
        JSONObject log = unlocked.get(kind + ":" + item.getString("id") + ":" + me.getString("uid"));
        reply.put("coin_log", log == null ? new JSONObject() : log);
        reply.put(kind, item);
        return reply;
    }

    /** photo/pay and video/pay: unlocks the item for its price (paid once); the owner earns text_money_rate percent. */
    JSONObject payPrivate(Map<String, String> p, JSONObject me, String kind) {
        if (me == null) {
            return relogin();
        }
        JSONObject item = item(kind, p.getOrDefault("id", ""));
        if (item == null) {
            return ApiServer.error("404", "404");
        }
        String key = kind + ":" + item.getString("id") + ":" + me.getString("uid");
        if (!unlocked.containsKey(key)) {
            JSONObject log = pay(me, s.users.get(item.getLongValue("uid")), item.getLongValue("price"));
            if (log == null) {
                return ApiServer.error("no_coin", "金币不足，请先充值");
            }
            JSONObject own = log.containsKey(me.getString("uid")) ? log.getJSONObject(me.getString("uid")) : new JSONObject(true);
            own.put("id", nextId++);
            own.put("has_coins", me.getLongValue("coins"));
            unlocked.put(key, own);
        }
        JSONObject reply = ApiServer.ok();
        reply.put("coin_log", unlocked.get(key));
        return reply;
    }

    /**
     * ad/sys-video-chat: the "ad" video call seed-chat.json's "ad" names (its video, when it first
     * rings and how often, and the calling user with the user's video price). Only men get it; the
     * others are told to stop asking.
     */
    JSONObject adCall(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return relogin();
        }
        JSONObject ad = seed.getJSONObject("ad");
        JSONObject caller = s.users.get(ad.getLongValue("uid"));
        if (me.getIntValue("gender") != 1 || caller == null || caller == me) {
            return ApiServer.error("stop", "");
        }
        JSONObject reply = ApiServer.ok();
        JSONObject out = new JSONObject(true);
        for (String k : new String[]{"content", "refresh_time", "first_at"}) {
            out.put(k, ad.get(k));
        }
        reply.put("ad", out);
        JSONObject user = new JSONObject(true);
        for (String k : new String[]{"uid", "nickname", "avatar", "live_level"}) {
            user.put(k, caller.get(k));
        }
        user.put("video_chat_price", callPrice(caller, "video"));
        reply.put("user", user);
        return reply;
    }

    /**
     * A gift sent in a private chat or a call (gift-log/create with roomid=0 answers with this):
     * keeps it as a chat message, publishes it to the receiver, and returns the reply with its
     * msg (data: data_type gift, the gift's name, filename and number, each side's coin_log).
     */
    JSONObject privateGift(JSONObject from, JSONObject to, JSONObject gift, int number, long coins, long money) {
        JSONObject data = new JSONObject(true);
        data.put("data_type", "gift");
        data.put("id", gift.getString("id"));
        data.put("name", gift.getString("name"));
        data.put("filename", gift.getString("filename"));
        data.put("number", number);
        JSONObject coinLog = new JSONObject(true);
        JSONObject paid = new JSONObject(true);
        paid.put("coins", -coins);
        paid.put("money", 0);
        paid.put("has_coins", from.getLongValue("coins"));
        coinLog.put(from.getString("uid"), paid);
        JSONObject earned = new JSONObject(true);
        earned.put("coins", 0);
        earned.put("money", money);
        earned.put("has_coins", to.getLongValue("coins"));
        coinLog.put(to.getString("uid"), earned);
        data.put("coin_log", coinLog);
        return sent(deliver(from, to, data));
    }
}
