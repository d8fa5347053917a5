/*
 * Part of the stand-in for the app's API server (see ApiServer and Part): the room core: entering and leaving live and voice rooms, going live, mics, gifts and music (it publishes to the room topics through the broker).
 * The state of the open rooms is kept in rooms (room id -> viewers, mic list, music); other parts may read it.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RoomApi implements Part {
    final ApiServer s;
    final JSONObject seed;
    /** Open rooms by room id (the anchor's uid). */
    final Map<String, Room> rooms = new LinkedHashMap<>();
    long nextMsgId = 1;

    /** One room's live state. */
    static class Room {
        final String id;
        final Set<Long> viewers = new LinkedHashSet<>();
        /** seat -> uid on the mic (seat 0 is the live-room link mic). */
        final Map<Integer, Long> mics = new LinkedHashMap<>();
        String music = "";

        Room(String id) {
            this.id = id;
        }
    }

    RoomApi(ApiServer server) {
        s = server;
        seed = s.partSeed("room");
        s.routes.put("room/in", this::in);
        s.routes.put("room/out", this::out);
        s.routes.put("room/next", this::next);
        s.routes.put("room/voice-check-pwd", this::checkPwd);
        s.routes.put("gift-log/create", this::giftCreate);
        s.routes.put("gift-log/group", this::giftGroup);
    }

    @Override
    public Object computed(String name, Map<String, String> p, JSONObject me, JSONObject who) {
        switch (name) {
            case "gift_list":
                return seed.getJSONArray("gifts");
            case "egg_list":
                return seed.getJSONArray("eggs");
            case "box_list":
                return seed.getJSONArray("boxes");
            case "airdrop_list":
                return seed.getJSONArray("airdrops");
            case "bag_item_list":
                return me == null ? null : bagList(me);
            default:
                return null;
        }
    }

    /** The gift, egg, box or airdrop of an id, or null. */
    JSONObject gift(String id) {
        for (String list : new String[]{"gifts", "eggs", "boxes", "airdrops"}) {
            for (Object o : seed.getJSONArray(list)) {
                if (((JSONObject) o).getString("id").equals(id)) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    /** A user's bag: gift id -> number, from the seed's "bags", kept in the user's record. */
    JSONObject bag(JSONObject u) {
        JSONObject bag = u.getJSONObject("bag");
        if (bag == null) {
            bag = new JSONObject(true);
            JSONArray seeded = seed.getJSONObject("bags").getJSONArray(u.getString("uid"));
            for (int i = 0; seeded != null && i < seeded.size(); i++) {
                bag.put(seeded.getJSONObject(i).getString("gift_id"), seeded.getJSONObject(i).getIntValue("number"));
            }
            u.put("bag", bag);
        }
        return bag;
    }

    JSONArray bagList(JSONObject me) {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Object> e : bag(me).entrySet()) {
            JSONObject g = gift(e.getKey());
            if (g == null || ((Number) e.getValue()).intValue() <= 0) {
                continue;
            }
            JSONObject item = new JSONObject(true);
            item.put("id", e.getKey());
            item.put("type", "gift");
            item.put("type_id", e.getKey());
            item.put("number", String.valueOf(e.getValue()));
            item.put("price", String.valueOf(g.getIntValue("price")));
            JSONObject detail = new JSONObject(true);
            detail.put("name", g.getString("name"));
            detail.put("filename", g.getString("filename"));
            detail.put("combo", g.getBooleanValue("combo") ? "1" : "0");
            detail.put("effect", g.getString("effect") == null ? "" : g.getString("effect"));
            detail.put("send_number", g.get("send_number"));
            item.put("item", detail);
            out.add(item);
        }
        return out;
    }

    /**
     * Takes a gift's cost from the sender (or its number from the bag, created_from=bag) and gives
     * the income to the receivers; null when done, else the error reply.
     */
    JSONObject pay(JSONObject me, JSONObject gift, int number, int receivers, Map<String, String> p) {
        if ("bag".equals(p.get("created_from"))) {
            JSONObject bag = bag(me);
            int have = bag.getIntValue(gift.getString("id"));
            if (have < number * receivers) {
                return err("bag_not_enough", "背包礼物数量不足");
            }
            bag.put(gift.getString("id"), have - number * receivers);
            return null;
        }
        long cost = (long) gift.getIntValue("price") * number * receivers;
        if (me.getLongValue("coins") < cost) {
            return err("no_coin", "金币不足，请先充值");
        }
        me.put("coins", me.getLongValue("coins") - cost);
        return null;
    }

    /** The gift_log of a gift from me to one user, as GiftChatEntity reads it. */
    JSONObject giftLog(JSONObject me, JSONObject to, JSONObject gift, int number, String roomId) {
        JSONObject log = new JSONObject(true);
        log.put("id", nextMsgId++);
        log.put("roomid", Long.parseLong(roomId));
        log.put("gift_id", gift.getIntValue("id"));
        log.put("name", gift.getString("name"));
        log.put("filename", gift.getString("filename"));
        log.put("effect", gift.getString("effect") == null ? "" : gift.getString("effect"));
        log.put("combo", gift.getBooleanValue("combo") ? 1 : 0);
        log.put("combo_number", number);
        log.put("combo_change_number", number);
        log.put("number", number);
        log.put("is_group", "0");
        log.put("luxury", gift.getIntValue("price") >= 1000 ? 1 : 0);
        log.put("video_effect", 0);
        log.put("effect_length", 0);
        log.put("to_uid", to.getLong("uid"));
        log.put("to_nickname", to.getString("nickname"));
        log.put("nickname", to.getString("nickname"));
        log.put("to_user_live_level", to.getIntValue("live_level"));
        log.put("created_by", me.getLong("uid"));
        log.put("user_nickname", me.getString("nickname"));
        log.put("user_avatar", me.getString("avatar"));
        log.put("user_gender", me.getIntValue("gender"));
        log.put("user_wealth_level", me.getIntValue("wealth_level"));
        log.put("user_live_level", me.getIntValue("live_level"));
        log.put("user_wealth_level_percent", String.valueOf(Math.min(100, me.getLongValue("coins") * 100 / Lists.nextWealth(me))));
        log.put("created_at", Lists.now());
        log.put("at", Lists.now());
        return log;
    }

    /** gift-log/create?gift_id=..&to_uid=..&roomid=..&number=..[&created_from=bag]: one gift to one user. */
    JSONObject giftCreate(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        JSONObject gift = gift(p.getOrDefault("gift_id", ""));
        String roomId = p.getOrDefault("roomid", "0");
        String toUid = p.getOrDefault("to_uid", "0");
        JSONObject to = s.users.get(Long.parseLong("0".equals(toUid) && roomId.matches("\\d+") ? roomId : toUid));
        int number = Math.max(1, Lists.intParam(p, "number", 1));
        if (gift == null || to == null) {
            return err("gift_404", "礼物不存在");
        }
        JSONObject refused = pay(me, gift, number, 1, p);
        if (refused != null) {
            return refused;
        }
        long income = (long) gift.getIntValue("price") * number;
        to.put("charm", to.getLongValue("charm") + income);
        to.put("money", to.getLongValue("money") + income);
        JSONObject r = ApiServer.ok();
        JSONObject coin = new JSONObject(true);
        coin.put("has_coins", me.getLongValue("coins"));
        coin.put("updated_at", System.currentTimeMillis());
        coin.put("to_uid_income", to.getLongValue("charm"));
        coin.put("msg", "");
        r.put("coin_log", coin);
        r.put("gift_log", giftLog(me, to, gift, number, roomId));
        if (rooms.containsKey(roomId)) {
            JSONArray data = new JSONArray();
            JSONObject item = new JSONObject(true);
            item.put("gift_log", r.get("gift_log"));
            JSONObject shared = new JSONObject(true);
            shared.put("to_uid_income", to.getLongValue("charm"));
            item.put("coin_log", shared);
            data.add(item);
            publish(roomId, "room_gift_msg", data);
        }
        return r;
    }

    /** gift-log/group?gift_id=..&to_uid=a,b,..&roomid=..&number=..: one gift to each user on the mic. */
    JSONObject giftGroup(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        JSONObject gift = gift(p.getOrDefault("gift_id", ""));
        String roomId = p.getOrDefault("roomid", "0");
        List<JSONObject> to = new ArrayList<>();
        for (String uid : p.getOrDefault("to_uid", "").split(",")) {
            if (uid.trim().matches("\\d+") && s.users.containsKey(Long.parseLong(uid.trim()))) {
                to.add(s.users.get(Long.parseLong(uid.trim())));
            }
        }
        int number = Math.max(1, Lists.intParam(p, "number", 1));
        if (gift == null || to.isEmpty()) {
            return err("gift_404", "礼物不存在");
        }
        JSONObject refused = pay(me, gift, number, to.size(), p);
        if (refused != null) {
            return refused;
        }
        JSONArray group = new JSONArray();
        for (JSONObject u : to) {
            u.put("charm", u.getLongValue("charm") + (long) gift.getIntValue("price") * number);
            JSONObject g = new JSONObject(true);
            g.put("uid", u.getString("uid"));
            g.put("nickname", u.getString("nickname"));
            group.add(g);
        }
        JSONObject r = ApiServer.ok();
        JSONObject log = giftLog(me, to.get(0), gift, number, roomId);
        log.put("is_group", "1");
        r.put("gift_log", log);
        JSONObject room = new JSONObject(true);
        room.put("id", Long.parseLong(roomId));
        room.put("like_count", "0");
        r.put("room", room);
        JSONObject user = sender(me, roomId);
        user.put("coins", me.getLongValue("coins"));
        r.put("user", user);
        r.put("group", group);
        if (rooms.containsKey(roomId)) {
            // The group message carries the gift fields at its top level, as GiftChatEntity reads it.
            JSONObject msg = new JSONObject(true);
            msg.putAll(r);
            msg.remove("status");
            msg.put("type", "room_group_gift_msg");
            msg.put("room_id", roomId);
            msg.put("msg_id", "r" + (nextMsgId++));
            s.broker().publish(topic(roomId), JSON.toJSONString(msg));
        }
        return r;
    }

    static String topic(String roomId) {
        return "room/" + roomId;
    }

    Room room(String id) {
        return rooms.computeIfAbsent(id, Room::new);
    }

    /** Publishes a room message: {"type":..., "room_id":..., "msg_id":..., "created_at_ms":..., "data":...}. */
    void publish(String roomId, String type, Object data) {
        JSONObject m = new JSONObject(true);
        m.put("type", type);
        m.put("room_id", roomId);
        m.put("msg_id", "r" + (nextMsgId++));
        m.put("created_at_ms", System.currentTimeMillis());
        m.put("data", data);
        s.broker().publish(topic(roomId), JSON.toJSONString(m));
    }

    /** The sender as the room messages carry it. */
    JSONObject sender(JSONObject u, String roomId) {
        JSONObject c = new JSONObject(true);
        JSONObject defaults = s.seed.getJSONObject("user_defaults");
        c.put("id", u.getLong("uid"));
        for (String k : new String[]{"uid", "nickname", "avatar", "gender", "live_level", "wealth_level", "noble_level",
                "in_club_level", "in_club_name", "vip_data"}) {
            c.put(k, u.containsKey(k) ? u.get(k) : defaults.get(k));
        }
        JSONArray role = new JSONArray();
        if (u.getString("uid").equals(roomId)) {
            role.add("anchor");
        }
        c.put("role", role);
        return c;
    }

    static JSONObject err(String code, String msg) {
        return ApiServer.error(code, msg);
    }

    /** room/in?id=..[&password=..][&room_type=live]: the room's state as RoomStateInfo reads it. */
    JSONObject in(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        String id = p.getOrDefault("id", "");
        JSONObject anchor = id.matches("\\d+") ? s.users.get(Long.parseLong(id)) : null;
        if (anchor == null) {
            return err("room_404", "房间不存在");
        }
        boolean own = anchor == me;
        if (!own && !Lists.isLive(anchor)) {
            return err("room_404", "主播已下播");
        }
        String password = password(id);
        if (!own && "1".equals(anchor.getString("room_lock")) && password != null) {
            String given = p.get("password");
            if (given == null || given.isEmpty()) {
                return err("need_password", "需要密码");
            }
            if (!password.equals(given)) {
                return err("password_error", "密码错误");
            }
        }
        if (own && p.containsKey("room_type")) {
            anchor.put("room_type", p.get("room_type"));
        } else if (own && anchor.getString("room_type") == null) {
            anchor.put("room_type", "voice");
        }
        Room room = room(id);
        boolean isNew = room.viewers.add(me.getLong("uid"));
        if (isNew && !own) {
            anchor.put("view_count", anchor.getLongValue("view_count") + 1);
        }
        JSONArray history = Lists.arr(me, "history");
        history.remove(Long.valueOf(id));
        history.remove(Integer.valueOf(id));
        if (!own) {
            history.add(0, Long.parseLong(id));
        }
        JSONObject r = ApiServer.ok();
        JSONObject card = s.lists.card(anchor, p, me);
        r.putAll(card);
        r.put("id", anchor.getLong("uid"));
        r.put("room_type", anchor.getString("room_type"));
        r.put("is_fav", card.getIntValue("is_fav") == 1);
        r.put("room_chat_topic", new JSONArray(java.util.Collections.singletonList(topic(id))));
        r.put("room_stream_id", "stream_" + id);
        r.put("stream_id", "stream_" + me.getString("uid"));
        r.put("like_count", String.valueOf(anchor.getLongValue("like_count")));
        r.put("room_lock", anchor.getString("room_lock") == null ? "0" : anchor.getString("room_lock"));
        r.put("room_notice", anchor.getString("room_notice") == null ? "" : anchor.getString("room_notice"));
        r.put("room_msg_history", new JSONArray());
        r.put("room_icon_list", new JSONArray());
        r.put("tag", new JSONArray());
        r.put("queue", 0);
        r.put("room_show_club", "0");
        r.put("show_room_exp", "0");
        r.put("show_room_rank", "0");
        r.put("room_show_check_in", "0");
        JSONObject user = sender(me, id);
        user.put("is_join_club", "0");
        user.put("in_room_tips", new JSONArray());
        r.put("user", user);
        // Other parts (the room screens) may add their own fields to the reply: they answer the
        // name "room/in" with the fields to merge, for the room's anchor as who.
        for (Part part : s.parts) {
            Object extra = part == this ? null : part.computed("room/in", p, me, anchor);
            if (extra instanceof JSONObject) {
                r.putAll((JSONObject) extra);
            }
        }
        if (isNew) {
            JSONObject data = new JSONObject(true);
            data.put("user", sender(me, id));
            data.put("count", room.viewers.size());
            publish(id, "room_in", data);
        }
        return r;
    }

    String password(String roomId) {
        JSONObject passwords = seed.getJSONObject("passwords");
        return passwords == null ? null : passwords.getString(roomId);
    }

    /** room/voice-check-pwd?id=..&password=..: whether the password opens the locked room. */
    JSONObject checkPwd(Map<String, String> p, JSONObject me) {
        String password = password(p.getOrDefault("id", ""));
        if (password != null && !password.equals(p.get("password"))) {
            return err("password_error", "密码错误");
        }
        return ApiServer.ok();
    }

    /** room/out?id=..[&seat=..]: leaves the room and any seat. */
    JSONObject out(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        Room room = rooms.get(p.getOrDefault("id", ""));
        if (room != null) {
            room.viewers.remove(me.getLong("uid"));
            room.mics.values().removeIf(uid -> uid.equals(me.getLong("uid")));
        }
        return ApiServer.ok();
    }

    /** room/next?id=..: the open room of the same kind that follows the given one (wrapping round). */
    JSONObject next(Map<String, String> p, JSONObject me) {
        String id = p.getOrDefault("id", "");
        JSONObject cur = id.matches("\\d+") ? s.users.get(Long.parseLong(id)) : null;
        String kind = cur == null ? "live" : cur.getString("room_type");
        List<JSONObject> open = new ArrayList<>();
        for (JSONObject u : s.users.values()) {
            if (Lists.isLive(u) && kind.equals(u.getString("room_type"))) {
                open.add(u);
            }
        }
        if (open.isEmpty()) {
            return err("room_404", "没有更多房间了");
        }
        int at = cur == null ? -1 : open.indexOf(cur);
        JSONObject n = open.get((at + 1) % open.size());
        JSONObject r = ApiServer.ok();
        r.put("id", n.getString("uid"));
        r.put("room_enter_cover", n.getString("room_enter_cover"));
        r.put("is_fav", me != null && Lists.favs(me).contains(n.getLong("uid")) ? "1" : "0");
        return r;
    }
}
