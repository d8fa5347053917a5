/*
 * Part of the stand-in for the app's API server (see ApiServer and Part): the room screens: room chat, user cards, seats, room settings, PK, fan clubs, room ranks and tasks.
 * What a request sends to a room (text, @, bullet, horn, kick, mute, admin) is published on the room topic of RoomApi.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ChatroomApi implements Part {
    final ApiServer s;
    final JSONObject seed;
    /** Room id -> the room's admins, muted users, kicked users, closed seats and tags. */
    final Map<String, RoomState> rooms = new HashMap<>();
    /** Horn messages, newest first. */
    final List<JSONObject> speakers = new ArrayList<>();
    long nextMsgId = 1;

    static class RoomState {
        final Set<Long> admins = new LinkedHashSet<>();
        final Set<Long> shutUp = new LinkedHashSet<>();
        final Set<Long> kicked = new LinkedHashSet<>();
        final Set<Long> checkedIn = new LinkedHashSet<>();
        final Set<Integer> closedSeats = new LinkedHashSet<>();
        final Set<Integer> mutedSeats = new LinkedHashSet<>();
    }

    ChatroomApi(ApiServer server) {
        s = server;
        seed = s.partSeed("chatroom");
        s.routes.put("room/send", this::send);
        s.routes.put("room/send-bullet", this::sendBullet);
        s.routes.put("room/send-speaker", this::sendSpeaker);
        s.routes.put("room/kick", this::kick);
        s.routes.put("room/shut-up", this::shutUp);
        s.routes.put("room/set-admin", this::setAdmin);
        s.routes.put("room/check-in", this::checkIn);
        s.routes.put("room/set-password", this::setPassword);
        s.routes.put("room/remove-password", this::removePassword);
        s.routes.put("room/set-tags", this::setTags);
        s.routes.put("room/user-list", this::userList);
        s.routes.put("zone/set-user-zone", (p, me) -> setZone(p, me, "live"));
        s.routes.put("voice-zone/set-user-zone", (p, me) -> setZone(p, me, "voice"));
        s.routes.put("room/close-seat", (p, me) -> seat(p, me, true, true));
        s.routes.put("room/open-seat", (p, me) -> seat(p, me, true, false));
        s.routes.put("room/close-mic", (p, me) -> seat(p, me, false, true));
        s.routes.put("room/open-mic", (p, me) -> seat(p, me, false, false));
    }

    RoomState state(String roomId) {
        return rooms.computeIfAbsent(roomId, k -> new RoomState());
    }

    @Override
    public Object computed(String name, Map<String, String> p, JSONObject me, JSONObject who) {
        switch (name) {
            case "room_bullet_price":
            case "broadcast_bullet_price":
            case "speaker_price":
                return seed.getJSONObject("prices").getIntValue(name);
            case "speaker_list": {
                JSONArray out = new JSONArray();
                int page = Math.max(1, Lists.intParam(p, "page", 1));
                for (int i = (page - 1) * Lists.PAGE_SIZE; i < Math.min(speakers.size(), page * Lists.PAGE_SIZE); i++) {
                    out.add(speakers.get(i));
                }
                return out;
            }
            case "room_tag_list":
                return seed.getJSONArray("room_tags");
            case "zone_list":
            case "voice_zone_list": {
                JSONArray zones = new JSONArray();
                for (Object o : s.seed.getJSONObject("zones").getJSONArray(name.startsWith("voice") ? "voice" : "live")) {
                    JSONObject z = (JSONObject) o;
                    JSONObject zone = new JSONObject(true);
                    zone.put("zone_id", z.getString("zone_id"));
                    zone.put("name", z.getString("name"));
                    zone.put("color", z.getString("color"));
                    zones.add(zone);
                }
                return zones;
            }
            default:
                break;
        }
        if (who == null || me == null) {
            return null;
        }
        String roomId = p.getOrDefault("created_in_id", "");
        RoomState room = rooms.get(roomId);
        boolean manager = String.valueOf(me.getLongValue("uid")).equals(roomId)
                || (room != null && room.admins.contains(me.getLong("uid")));
        boolean other = who != me && !String.valueOf(who.getLongValue("uid")).equals(roomId);
        switch (name) {
            case "room_admin": {
                List<JSONObject> admins = new ArrayList<>();
                for (long uid : state(who.getString("uid")).admins) {
                    admins.add(s.users.get(uid));
                }
                return s.lists.page(admins, p, me);
            }
            case "can_kick":
            case "can_shut_up":
            case "can_invite_talk":
            case "can_close_seat":
            case "can_mute_seat":
                return manager && other;
            case "is_admin":
                return room != null && room.admins.contains(who.getLong("uid")) ? 1 : 0;
            case "shut_up_state":
                return room != null && room.shutUp.contains(who.getLong("uid")) ? 1 : 0;
            case "room_show_check_in": {
                RoomState whose = rooms.get(who.getString("uid"));
                return Lists.isLive(who) && who != me && (whose == null || !whose.checkedIn.contains(me.getLong("uid"))) ? "1" : "0";
            }
            case "card_intro_text":
                return Lists.distanceText(who, p);
            case "room_lock":
                return who.getString("room_lock") == null ? "0" : who.getString("room_lock");
            case "room_password":
                return password(who.getString("uid"));
            default:
                return null;
        }
    }

    RoomApi roomApi() {
        for (Part part : s.parts) {
            if (part instanceof RoomApi) {
                return (RoomApi) part;
            }
        }
        throw new IllegalStateException("no RoomApi");
    }

    JSONObject passwords() {
        JSONObject roomSeed = roomApi().seed;
        if (roomSeed.getJSONObject("passwords") == null) {
            roomSeed.put("passwords", new JSONObject(true));
        }
        return roomSeed.getJSONObject("passwords");
    }

    String password(String roomId) {
        String pwd = passwords().getString(roomId);
        return pwd == null ? "" : pwd;
    }

    /** The sender as the room message entities read it ("user" with id, levels, in_room). */
    JSONObject user(JSONObject u, String roomId) {
        JSONObject c = new JSONObject(true);
        JSONObject defaults = s.seed.getJSONObject("user_defaults");
        c.put("id", u.getLong("uid"));
        for (String k : new String[]{"nickname", "avatar", "gender", "age", "live_level", "wealth_level", "noble_level",
                "in_club_level", "in_club_name", "vip_data"}) {
            c.put(k, u.containsKey(k) ? u.get(k) : defaults.get(k));
        }
        c.put("is_live", Lists.isLive(u) ? "1" : "0");
        c.put("in_room", roomId);
        JSONArray role = new JSONArray();
        if (String.valueOf(u.getLongValue("uid")).equals(roomId)) {
            role.add("anchor");
        } else if (state(roomId).admins.contains(u.getLong("uid"))) {
            role.add("admin");
        }
        c.put("role", role);
        return c;
    }

    /** Publishes {"type", "room_id", "msg_id", "created_at_ms", "data"} on the room's topic. */
    void publish(String roomId, String type, Object data) {
        JSONObject m = new JSONObject(true);
        m.put("type", type);
        m.put("room_id", roomId);
        m.put("msg_id", "c" + (nextMsgId++));
        m.put("created_at_ms", System.currentTimeMillis());
        m.put("data", data);
        s.broker().publish(RoomApi.topic(roomId), JSON.toJSONString(m));
    }

    /** The rooms that have viewers now, and the given one. */
    Set<String> openRooms(String roomId) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(roomId);
        for (RoomApi.Room r : roomApi().rooms.values()) {
            if (!r.viewers.isEmpty()) {
                ids.add(r.id);
            }
        }
        return ids;
    }

    static JSONObject msg(String content) {
        JSONObject msg = new JSONObject(true);
        msg.put("content", content);
        return msg;
    }

    JSONObject message(JSONObject me, String roomId, JSONObject msg) {
        JSONObject data = new JSONObject(true);
        data.put("user", user(me, roomId));
        data.put("msg", msg);
        return data;
    }

    /** A room id that names an existing room, else null. */
    String roomId(Map<String, String> p, String key) {
        String id = p.getOrDefault(key, "");
        return id.matches("\\d+") && s.users.containsKey(Long.parseLong(id)) ? id : null;
    }

    // ---------------------------------------------------------------- room chat

    /** room/send?id=..&content=..[&to_uid=..]: a text on the room's screen; with to_uid also an @ notice. */
    JSONObject send(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        String roomId = roomId(p, "id");
        String content = p.getOrDefault("content", "").trim();
        if (roomId == null || content.isEmpty()) {
            return ApiServer.error("param_error", "参数错误");
        }
        if (state(roomId).shutUp.contains(me.getLong("uid"))) {
            return ApiServer.error("shut_up", "你已被禁言");
        }
        if (state(roomId).kicked.contains(me.getLong("uid"))) {
            return ApiServer.error("kicked", "你已被踢出房间");
        }
        publish(roomId, "text", message(me, roomId, msg(content)));
        String toUid = p.getOrDefault("to_uid", "");
        if (toUid.matches("\\d+") && s.users.containsKey(Long.parseLong(toUid))) {
            JSONObject at = msg(content);
            at.put("to_uid", toUid);
            publish(roomId, "room_user_at", message(me, roomId, at));
        }
        return ApiServer.ok();
    }

    /** Takes the price from the user's coins; false when they are short. */
    static boolean pay(JSONObject me, long price) {
        if (me.getLongValue("coins") < price) {
            return false;
        }
        me.put("coins", me.getLongValue("coins") - price);
        return true;
    }

    /** room/send-bullet?id=..&content=..&type=room|broadcast: a paid fly-screen, in this room or in every open room. */
    JSONObject sendBullet(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        String roomId = roomId(p, "id");
        String content = p.getOrDefault("content", "").trim();
        if (roomId == null || content.isEmpty()) {
            return ApiServer.error("param_error", "参数错误");
        }
        boolean broadcast = "broadcast".equals(p.get("type"));
        if (!pay(me, seed.getJSONObject("prices").getLongValue(broadcast ? "broadcast_bullet_price" : "room_bullet_price"))) {
            return ApiServer.error("coins_not_enough", "金币不足");
        }
        JSONObject data = message(me, roomId, msg(content));
        data.put("type", broadcast ? "broadcast" : "room");
        for (String id : broadcast ? openRooms(roomId) : java.util.Collections.singleton(roomId)) {
            publish(id, "room_bullet", data);
        }
        JSONObject reply = ApiServer.ok();
        reply.put("has_coins", me.getLongValue("coins"));
        return reply;
    }

    /** room/send-speaker?roomid=..&content=..: a paid horn, shown in every open room and kept in the horn history. */
    JSONObject sendSpeaker(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        String roomId = roomId(p, "roomid");
        String content = p.getOrDefault("content", "").trim();
        if (roomId == null || content.isEmpty()) {
            return ApiServer.error("param_error", "参数错误");
        }
        if (!pay(me, seed.getJSONObject("prices").getLongValue("speaker_price"))) {
            return ApiServer.error("coins_not_enough", "金币不足");
        }
        JSONObject data = message(me, roomId, msg(content));
        JSONObject history = new JSONObject(true);
        history.put("content", content);
        history.put("user", data.get("user"));
        speakers.add(0, history);
        for (String id : openRooms(roomId)) {
            publish(id, "room_speaker", data);
        }
        JSONObject reply = ApiServer.ok();
        reply.put("has_coins", me.getLongValue("coins"));
        return reply;
    }

    // ---------------------------------------------------------------- the user card

    /** The anchor or an admin of the room, acting on another user who is not the anchor. */
    boolean canManage(JSONObject me, String roomId, long uid) {
        long myUid = me.getLongValue("uid");
        boolean manager = String.valueOf(myUid).equals(roomId) || state(roomId).admins.contains(myUid);
        return manager && uid != myUid && !String.valueOf(uid).equals(roomId) && s.users.containsKey(uid);
    }

    JSONObject target(Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        return uid.matches("\\d+") ? s.users.get(Long.parseLong(uid)) : null;
    }

    /** A notice about the target user, from the acting one: {"user": target, "msg": {content}}. */
    void notice(String roomId, String type, JSONObject who, String content) {
        publish(roomId, type, message(who, roomId, msg(content)));
    }

    /** room/kick?id=..&uid=..[&seat=..]: the user leaves the room and its seat. */
    JSONObject kick(Map<String, String> p, JSONObject me) {
        String roomId = roomId(p, "id");
        JSONObject who = target(p);
        if (me == null || roomId == null || who == null || !canManage(me, roomId, who.getLongValue("uid"))) {
            return ApiServer.error("no_permission", "没有权限");
        }
        long uid = who.getLongValue("uid");
        state(roomId).kicked.add(uid);
        RoomApi.Room room = roomApi().rooms.get(roomId);
        if (room != null) {
            room.viewers.remove(uid);
            room.mics.values().removeIf(u -> u == uid);
        }
        notice(roomId, "room_kick", who, who.getString("nickname") + " 被踢出房间");
        return ApiServer.ok();
    }

    /** room/shut-up?id=..&uid=..: mutes the user in the room, or lifts the mute. */
    JSONObject shutUp(Map<String, String> p, JSONObject me) {
        String roomId = roomId(p, "id");
        JSONObject who = target(p);
        if (me == null || roomId == null || who == null || !canManage(me, roomId, who.getLongValue("uid"))) {
            return ApiServer.error("no_permission", "没有权限");
        }
        Set<Long> shutUp = state(roomId).shutUp;
        boolean muted = shutUp.add(who.getLong("uid"));
        if (!muted) {
            shutUp.remove(who.getLong("uid"));
        }
        notice(roomId, muted ? "room_set_shut_up" : "room_unset_shut_up", who,
                who.getString("nickname") + (muted ? " 被禁言" : " 被解除禁言"));
        return ApiServer.ok();
    }

    /** room/set-admin?id=..&uid=..: the anchor makes the user an admin, or takes it back. */
    JSONObject setAdmin(Map<String, String> p, JSONObject me) {
        String roomId = roomId(p, "id");
        JSONObject who = target(p);
        if (me == null || roomId == null || who == null || !String.valueOf(me.getLongValue("uid")).equals(roomId)
                || !canManage(me, roomId, who.getLongValue("uid"))) {
            return ApiServer.error("no_permission", "没有权限");
        }
        Set<Long> admins = state(roomId).admins;
        boolean made = admins.add(who.getLong("uid"));
        if (!made) {
            admins.remove(who.getLong("uid"));
        }
        notice(roomId, made ? "room_set_admin" : "room_unset_admin", who,
                who.getString("nickname") + (made ? " 成为管理员" : " 被取消管理员"));
        return ApiServer.ok();
    }

    /** room/user-list?id=..&page=..: the anchor first, then the viewers, as ChatRoomMemberList reads them. */
    JSONObject userList(Map<String, String> p, JSONObject me) {
        String roomId = roomId(p, "id");
        if (roomId == null) {
            return ApiServer.error("room_404", "房间不存在");
        }
        List<JSONObject> members = new ArrayList<>();
        members.add(s.users.get(Long.parseLong(roomId)));
        RoomApi.Room room = roomApi().rooms.get(roomId);
        if (room != null) {
            for (long uid : room.viewers) {
                if (!String.valueOf(uid).equals(roomId)) {
                    members.add(s.users.get(uid));
                }
            }
        }
        JSONArray data = new JSONArray();
        for (Object o : s.lists.page(members, p, me)) {
            JSONObject c = (JSONObject) o;
            c.put("id", c.get("uid"));
            c.putIfAbsent("is_join_club", "0");
            data.add(c);
        }
        JSONObject reply = ApiServer.ok();
        reply.put("count", members.size());
        reply.put("room_id", roomId);
        reply.put("view_count", String.valueOf(members.size()));
        reply.put("data", data);
        return reply;
    }

    // ---------------------------------------------------------------- seats

    /** RoomApi's mic list of the room with this room's closed and muted seats marked. */
    JSONObject micList(String roomId) {
        JSONObject list = roomApi().talkList(roomId);
        RoomState room = state(roomId);
        for (Object o : list.getJSONArray("seat_list_data")) {
            JSONObject seat = (JSONObject) o;
            seat.put("close", room.closedSeats.contains(seat.getIntValue("seat")) ? 1 : 0);
            seat.put("mute", room.mutedSeats.contains(seat.getIntValue("seat")) ? 1 : 0);
        }
        return list;
    }

    /**
     * room/close-seat, open-seat, close-mic, open-mic?id=..&seat=..: the owner or an admin closes
     * (or opens) a voice seat, or mutes (or unmutes) it; the room gets the new mic list.
     */
    JSONObject seat(Map<String, String> p, JSONObject me, boolean close, boolean on) {
        String roomId = roomId(p, "id");
        int seat = Lists.intParam(p, "seat", 0);
        if (me == null || roomId == null || !(isOwner(me, roomId) || state(roomId).admins.contains(me.getLong("uid")))) {
            return ApiServer.error("no_permission", "没有权限");
        }
        if (seat < 1 || seat > RoomApi.SEATS) {
            return ApiServer.error("param_error", "参数错误");
        }
        Set<Integer> seats = close ? state(roomId).closedSeats : state(roomId).mutedSeats;
        if (on) {
            seats.add(seat);
        } else {
            seats.remove(seat);
        }
        publish(roomId, "room_mic_list", micList(roomId));
        return ApiServer.ok();
    }

    // ---------------------------------------------------------------- check-in and settings

    /** room/check-in?id=..: once a day a room; the prize is coins. */
    JSONObject checkIn(Map<String, String> p, JSONObject me) {
        String roomId = roomId(p, "id");
        if (me == null || roomId == null) {
            return ApiServer.error("param_error", "参数错误");
        }
        if (!state(roomId).checkedIn.add(me.getLong("uid"))) {
            return ApiServer.error("checked_in", "今天已经签到过了");
        }
        JSONObject prize = seed.getJSONObject("check_in_prize");
        me.put("coins", me.getLongValue("coins") + prize.getLongValue("number"));
        JSONObject reply = ApiServer.ok();
        reply.put("day_text", "已连续签到1天");
        reply.put("msg", "签到成功");
        JSONArray prizes = new JSONArray();
        prizes.add(prize);
        reply.put("prize", prizes);
        reply.put("tips", "每天签到可领取奖励");
        return reply;
    }

    boolean isOwner(JSONObject me, String roomId) {
        return me != null && roomId != null && String.valueOf(me.getLongValue("uid")).equals(roomId);
    }

    /** room/set-password?id=..&password=..: the owner locks the room (4 digits). */
    JSONObject setPassword(Map<String, String> p, JSONObject me) {
        String roomId = roomId(p, "id");
        if (!isOwner(me, roomId)) {
            return ApiServer.error("no_permission", "没有权限");
        }
        String pwd = p.getOrDefault("password", "");
        if (!pwd.matches("\\d{4}")) {
            return ApiServer.error("password_error", "请输入4位数字密码");
        }
        passwords().put(roomId, pwd);
        me.put("room_lock", "1");
        JSONObject reply = ApiServer.ok();
        reply.put("msg", "房间已上锁");
        return reply;
    }

    /** room/remove-password?id=..: the owner unlocks the room. */
    JSONObject removePassword(Map<String, String> p, JSONObject me) {
        String roomId = roomId(p, "id");
        if (!isOwner(me, roomId)) {
            return ApiServer.error("no_permission", "没有权限");
        }
        passwords().remove(roomId);
        me.put("room_lock", "0");
        return ApiServer.ok();
    }

    /** zone/set-user-zone and voice-zone/set-user-zone?id=..: the zone of the user's live or voice room. */
    JSONObject setZone(Map<String, String> p, JSONObject me, String kind) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        for (Object o : s.seed.getJSONObject("zones").getJSONArray(kind)) {
            if (((JSONObject) o).getString("zone_id").equals(p.get("id"))) {
                me.put("zone_id", p.get("id"));
                return ApiServer.ok();
            }
        }
        return ApiServer.error("zone_404", "分区不存在");
    }

    /** room/set-tags?id=..&tags=..: the owner's room tag. */
    JSONObject setTags(Map<String, String> p, JSONObject me) {
        String roomId = roomId(p, "id");
        if (!isOwner(me, roomId)) {
            return ApiServer.error("no_permission", "没有权限");
        }
        JSONArray tags = new JSONArray();
        for (String t : p.getOrDefault("tags", "").split("[,|]")) {
            if (!t.trim().isEmpty()) {
                tags.add(t.trim());
            }
        }
        me.put("tag", tags);
        return ApiServer.ok();
    }
}
