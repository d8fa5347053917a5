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
    /** Invited anchor uid -> the anchors who invited them to a PK. */
    final Map<Long, Set<Long>> pkApplies = new HashMap<>();
    /** Anchor uid -> the PK they are in: {first_uid, second_uid, started_ms}. */
    final Map<Long, JSONObject> pks = new HashMap<>();
    /** Anchors waiting for a random PK (pk/join-season), in order. */
    final Set<Long> pkQueue = new LinkedHashSet<>();
    /** Ends PKs and their punishment when their time is up. */
    final java.util.Timer timer = new java.util.Timer("pk", true);
    /** Room id -> what each user gave in gifts there (the contribution rank). */
    final Map<String, Map<Long, Long>> given = new HashMap<>();
    /** Anchor uid -> the club members the anchor invited to the room. */
    final Map<Long, Set<Long>> clubInvites = new HashMap<>();
    long lastMs;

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
        s.routes.put("club/join", this::joinClub);
        s.routes.put("club/create", this::createClub);
        s.routes.put("pk/apply", this::pkApply);
        s.routes.put("rank/list-for-room", this::rankForRoom);
        s.routes.put("rank/last", this::rankLast);
        s.routes.put("pk/refuse", this::pkRefuse);
        s.routes.put("pk/accept", this::pkAccept);
        s.routes.put("pk/join-season", this::pkJoinSeason);
        s.routes.put("pk/cancel", this::pkCancel);
        s.routes.put("pk/quit", this::pkQuit);
        s.routes.put("pk/get-bonus", this::pkGetBonus);
        s.routes.put("room/set-pk-video", this::pkVideo);
        s.routes.put("room/club-user-for-invite", this::clubUserForInvite);
        s.routes.put("room/invite-club-user", this::inviteClubUser);
        s.routes.put("club/set-badge", this::setBadge);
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
            case "club_intro":
                return new JSONObject(true).fluentPut("intro", seed.getJSONObject("club").getString("intro"));
            case "club_create_intro":
                return new JSONObject(true).fluentPut("intro", seed.getJSONObject("club").getString("create_intro"));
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
            case "zone_list_in_room":
            case "voice_zone_list_in_room": {
                // The live or voice zones as pages of their rooms, and the room's zone (zone_id) with its place in the list.
                JSONArray zones = new JSONArray();
                JSONObject current = null;
                for (Object o : s.seed.getJSONObject("zones").getJSONArray(name.startsWith("voice") ? "voice" : "live")) {
                    JSONObject z = (JSONObject) o;
                    JSONObject zone = new JSONObject(true);
                    zone.put("zone_id", z.getString("zone_id"));
                    zone.put("name", z.getString("name"));
                    zone.put("color", z.getString("color"));
                    zone.put("params", "type=zone&zone_id=" + z.getString("zone_id"));
                    if (z.getString("zone_id").equals(p.get("zone_id"))) {
                        current = new JSONObject(true).fluentPut("name", z.getString("name")).fluentPut("pos", String.valueOf(zones.size()));
                    }
                    zones.add(zone);
                }
                return new JSONObject(true).fluentPut("zone_info", current).fluentPut("zone_list", zones);
            }
            case "default_skill_list":
                return seed.getJSONArray("default_skills");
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
            case "room/in": {
                // The anchor's fan club on the room: shown when it is open, and to the anchor to create it.
                JSONObject extra = new JSONObject(true);
                JSONObject club = clubData(who);
                extra.put("room_show_club", "1".equals(club.getString("state")) || who == me ? "1" : "0");
                extra.put("club_data", club);
                return extra;
            }
            case "club_data":
                return clubData(who);
            case "club_user_list":
            case "club_act_user_list": {
                // The user's club members as TrueLoveListAdapter reads them; the active ones are those in the user's room now.
                JSONObject club = clubs().getJSONObject(who.getString("uid"));
                RoomApi.Room own = roomApi().rooms.get(who.getString("uid"));
                List<JSONObject> members = new ArrayList<>();
                for (String uid : club == null ? java.util.Collections.<String>emptySet() : club.getJSONObject("members").keySet()) {
                    JSONObject member = s.users.get(Long.parseLong(uid));
                    boolean in = own != null && own.viewers.contains(member.getLong("uid"));
                    if (joinClubData(who, member) != null && (in || name.equals("club_user_list"))) {
                        members.add(member);
                    }
                }
                JSONArray rows = s.lists.page(members, p, me);
                for (int i = 0; i < rows.size(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    JSONObject join = joinClubData(who, s.users.get(row.getLong("uid")));
                    boolean in = own != null && own.viewers.contains(row.getLong("uid"));
                    row.fluentPut("rank", String.valueOf(i + 1)).fluentPut("title", row.getString("nickname")).fluentPut("join_club_data", join)
                            .fluentPut("text2", join.getString("end_at") + "到期").fluentPut("in_room", in ? who.getString("uid") : "0");
                }
                return rows;
            }
            case "join_club_data":
                return joinClubData(who, me);
            case "room_show_club":
                return "1".equals(clubData(who).getString("state")) ? "1" : "0";
            case "is_join_club":
                return joinClubData(who, me) != null ? "1" : "0";
            case "join_club_button_text": {
                JSONObject club = clubs().getJSONObject(who.getString("uid"));
                if (who == me || club == null || !"1".equals(club.getString("state"))) {
                    return "";
                }
                // An empty text tells the app that the user is in the club (it then shows the membership).
                return joinClubData(who, me) == null ? "加入真爱团" : "";
            }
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
        // Strictly rising: the app drops a pk_info no newer than the last one it read.
        m.put("created_at_ms", lastMs = Math.max(System.currentTimeMillis(), lastMs + 1));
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
        roomApi().remember(roomId, user(me, roomId), content);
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

    /** A notice about the target user, as RoomOperaEntity reads it: {"user": target, "text": content}. */
    void notice(String roomId, String type, JSONObject who, String content) {
        JSONObject data = new JSONObject(true);
        data.put("user", user(who, roomId));
        data.put("text", content);
        publish(roomId, type, data);
    }

    /** room/kick?id=..&uid=..[&seat=..]: the user leaves the room and its seat. */
    JSONObject kick(Map<String, String> p, JSONObject me) throws Exception {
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
        roomApi().userListChanged(roomId);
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
        boolean muted = toggle(shutUp, who.getLong("uid"));
        notice(roomId, muted ? "room_set_shut_up" : "room_unset_shut_up", who,
                who.getString("nickname") + (muted ? " 被禁言" : " 被解除禁言"));
        return ApiServer.ok();
    }

    /** Adds the uid to the set, or takes it out when it was there; true when added. */
    private static boolean toggle(Set<Long> set, long uid) {
        return set.add(uid) || !set.remove(uid);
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
        boolean made = toggle(admins, who.getLong("uid"));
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
            // A member of the anchor's club, as the card's is_join_club tells it.
            c.put("is_join_club", joinClubData(members.get(0), s.users.get(c.getLong("uid"))) != null ? "1" : "0");
            data.add(c);
        }
        JSONObject reply = ApiServer.ok();
        reply.put("count", members.size());
        reply.put("room_id", roomId);
        // The room's running view count, as room/in gives it.
        reply.put("view_count", String.valueOf(members.get(0).getLongValue("view_count")));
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
        // The room is told that it is locked (room_info room_pwd, its value the lock, not the password), as MsgHelper.updateRoomInfo reads it.
        publish(roomId, "room_info", new JSONObject(true).fluentPut("key", "room_pwd").fluentPut("value", "1"));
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
        publish(roomId, "room_info", new JSONObject(true).fluentPut("key", "remove_room_pwd").fluentPut("value", "0"));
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
                // The room is told of its new zone (room_update), as its top bar reads it.
                JSONObject zone = new JSONObject(true).fluentPut("zone_id", p.get("id")).fluentPut("zone_name", ((JSONObject) o).getString("name"));
                publish(me.getString("uid"), "room_update", new JSONObject(true).fluentPut("uid", me.getString("uid")).fluentPut("voice".equals(kind) ? "voice_zone_info" : "zone_info", zone));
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

    // ---------------------------------------------------------------- fan clubs

    /** Anchor uid -> {name, state ("1" open, "0" in review, "-1" refused), members: uid -> {end_at_ms, exp}}. */
    JSONObject clubs() {
        return seed.getJSONObject("clubs");
    }

    /** The anchor's club as ClubData reads it; state "" when there is none. */
    JSONObject clubData(JSONObject anchor) {
        JSONObject club = clubs().getJSONObject(anchor.getString("uid"));
        JSONObject data = new JSONObject(true);
        data.put("name", club == null ? "" : club.getString("name"));
        data.put("state", club == null ? "" : club.getString("state"));
        data.put("number", club == null ? "0" : String.valueOf(club.getJSONObject("members").size()));
        return data;
    }

    /** My membership in the anchor's club as JoinStatusData reads it, or null when I am not in it (or it ran out). */
    JSONObject joinClubData(JSONObject anchor, JSONObject me) {
        JSONObject club = clubs().getJSONObject(anchor.getString("uid"));
        JSONObject member = club == null ? null : club.getJSONObject("members").getJSONObject(me.getString("uid"));
        if (member == null || member.getLongValue("end_at_ms") < System.currentTimeMillis()) {
            return null;
        }
        JSONObject data = new JSONObject(true);
        data.put("name", club.getString("name"));
        data.put("end_at", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(member.getLongValue("end_at_ms"))));
        data.put("club_level", String.valueOf(1 + member.getIntValue("exp") / 500));
        data.put("exp", String.valueOf(member.getIntValue("exp")));
        data.put("badge", club.getString("name").equals(me.getString("in_club_name")) ? "1" : "0");
        return data;
    }

    /** club/join?to_uid=..: joins the anchor's open club for the fee, or renews the membership; the room is told. */
    JSONObject joinClub(Map<String, String> p, JSONObject me) {
        String roomId = roomId(p, "to_uid");
        JSONObject club = roomId == null ? null : clubs().getJSONObject(roomId);
        if (me == null || club == null || !"1".equals(club.getString("state")) || roomId.equals(me.getString("uid"))) {
            return ApiServer.error("club_404", "真爱团不存在");
        }
        JSONObject fee = seed.getJSONObject("club");
        if (!pay(me, fee.getLongValue("fee"))) {
            return ApiServer.error("coins_not_enough", "金币不足");
        }
        JSONObject members = club.getJSONObject("members");
        JSONObject member = members.getJSONObject(me.getString("uid"));
        if (member == null) {
            member = new JSONObject(true);
            members.put(me.getString("uid"), member);
        }
        long from = Math.max(System.currentTimeMillis(), member.getLongValue("end_at_ms"));
        member.put("end_at_ms", from + fee.getLongValue("days") * 24 * 3600 * 1000L);
        member.put("exp", member.getIntValue("exp") + fee.getIntValue("fee"));
        me.put("in_club_name", club.getString("name"));
        me.put("in_club_level", 1 + member.getIntValue("exp") / 500);
        JSONObject notice = new JSONObject(true);
        notice.put("msg", me.getString("nickname"));
        notice.put("number", String.valueOf(members.size()));
        publish(roomId, "join_club", notice);
        JSONObject reply = ApiServer.ok();
        reply.put("badge", club.getString("name"));
        return reply;
    }

    /** club/create?name=..: the anchor asks for an own fan club (or a new name); it waits for review. */
    JSONObject createClub(Map<String, String> p, JSONObject me) {
        String name = p.getOrDefault("name", "").trim();
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        if (name.isEmpty()) {
            return ApiServer.error("name_error", "请输入名称");
        }
        JSONObject club = clubs().getJSONObject(me.getString("uid"));
        if (club == null) {
            club = new JSONObject(true);
            club.put("members", new JSONObject(true));
            clubs().put(me.getString("uid"), club);
        }
        club.put("name", name);
        club.put("state", "0");
        return ApiServer.ok();
    }

    /** club/set-badge?to_uid=..: a member wears the badge of the anchor's club. */
    JSONObject setBadge(Map<String, String> p, JSONObject me) {
        String roomId = roomId(p, "to_uid");
        JSONObject member = me == null || roomId == null ? null : joinClubData(s.users.get(Long.parseLong(roomId)), me);
        if (member == null) {
            return ApiServer.error("club_404", "你还不是真爱团成员");
        }
        me.put("in_club_name", member.getString("name"));
        me.put("in_club_level", Integer.parseInt(member.getString("club_level")));
        return ApiServer.ok();
    }

    /** room/club-user-for-invite?page=..: the anchor's club members, each with a button to invite them to the room. */
    JSONObject clubUserForInvite(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        JSONObject club = clubs().getJSONObject(me.getString("uid"));
        List<JSONObject> members = new ArrayList<>();
        for (String uid : club == null ? java.util.Collections.<String>emptySet() : club.getJSONObject("members").keySet()) {
            if (joinClubData(me, s.users.get(Long.parseLong(uid))) != null) {
                members.add(s.users.get(Long.parseLong(uid)));
            }
        }
        RoomApi.Room room = roomApi().rooms.get(me.getString("uid"));
        JSONArray rows = s.lists.page(members, p, me);
        for (Object o : rows) {
            JSONObject row = (JSONObject) o;
            boolean here = room != null && room.viewers.contains(row.getLong("uid"));
            boolean invited = clubInvites.getOrDefault(me.getLong("uid"), java.util.Collections.emptySet()).contains(row.getLong("uid"));
            row.put("text", joinClubData(me, s.users.get(row.getLong("uid"))).getString("exp") + "亲密度");
            row.put("button_text", here ? "已在房间" : invited ? "已邀请" : "邀请");
            row.put("button_click", here || invited ? "0" : "1");
            row.put("button_action", "send_invite");
        }
        JSONObject reply = ApiServer.ok();
        reply.put("club_user_for_invite", rows);
        return reply;
    }

    /** room/invite-club-user?uid=..: the anchor invites a club member to the room, by a system message with a link to it. */
    JSONObject inviteClubUser(Map<String, String> p, JSONObject me) {
        JSONObject who = target(p);
        if (me == null || who == null || joinClubData(me, who) == null) {
            return ApiServer.error("club_404", "不是你的真爱团成员");
        }
        if (!clubInvites.computeIfAbsent(me.getLong("uid"), k -> new LinkedHashSet<>()).add(who.getLong("uid"))) {
            return ApiServer.error("invited", "已经邀请过了");
        }
        JSONArray custom = new JSONArray();
        custom.add(new JSONObject(true).fluentPut("type", "user/homepage").fluentPut("text", me.getString("nickname"))
                .fluentPut("params", new JSONObject(true).fluentPut("id", me.getLong("uid"))));
        custom.add(new JSONObject(true).fluentPut("type", "live/room").fluentPut("text", "进入直播间")
                .fluentPut("params", new JSONObject(true).fluentPut("id", me.getLong("uid"))));
        JSONObject data = new JSONObject(true);
        data.put("data_type", "custom");
        data.put("content", "真爱团团长{0}邀请你来TA的直播间：{1}");
        data.put("custom", custom);
        for (Part part : s.parts) {
            if (part instanceof ChatApi) {
                ((ChatApi) part).deliver(me, who, data);
            }
        }
        return ApiServer.ok();
    }

    // ---------------------------------------------------------------- PK between live rooms

    /** An anchor broadcasting in the own live room now. */
    boolean inLiveRoom(JSONObject u) {
        RoomApi.Room room = u == null ? null : roomApi().rooms.get(u.getString("uid"));
        return room != null && room.viewers.contains(u.getLong("uid")) && Lists.isLive(u) && "live".equals(u.getString("room_type"));
    }

    /** A PK side's user as PKInfo.InfoBean.UserBean reads it. */
    JSONObject pkUser(JSONObject u) {
        JSONObject c = new JSONObject(true);
        c.put("uid", u.getString("uid"));
        c.put("nickname", u.getString("nickname"));
        c.put("avatar", u.getString("avatar"));
        c.put("live_level", String.valueOf(u.getIntValue("live_level")));
        c.put("wealth_level", u.getIntValue("wealth_level"));
        c.put("live_code", "stream_" + u.getString("uid"));
        c.put("pk_level", 0);
        c.put("pk_level_star", "0");
        c.put("pk_level_name", "");
        return c;
    }

    /** pk/apply?to_uid=..: one live anchor invites another to a PK; the invited room gets pk_apply. */
    JSONObject pkApply(Map<String, String> p, JSONObject me) {
        String toUid = p.getOrDefault("to_uid", "");
        JSONObject to = toUid.matches("\\d+") ? s.users.get(Long.parseLong(toUid)) : null;
        if (me == null || !inLiveRoom(me) || to == me || !inLiveRoom(to)) {
            return ApiServer.error("pk_not_live", "对方不在直播");
        }
        if (pks.containsKey(to.getLong("uid")) || pks.containsKey(me.getLong("uid"))) {
            return ApiServer.error("pk_busy", "对方正忙");
        }
        pkApplies.computeIfAbsent(to.getLong("uid"), k -> new LinkedHashSet<>()).add(me.getLong("uid"));
        JSONObject data = new JSONObject(true);
        data.put("from_user", pkUser(me));
        data.put("to_user", pkUser(to));
        data.put("timeout", 10);
        publish(to.getString("uid"), "pk_apply", data);
        return ApiServer.ok();
    }

    /** The invitation from the to_uid of the request to me, taken off the list; null when there is none. */
    JSONObject applicant(Map<String, String> p, JSONObject me) {
        String from = p.getOrDefault("to_uid", "");
        Set<Long> applies = me == null ? null : pkApplies.get(me.getLong("uid"));
        return applies != null && from.matches("\\d+") && applies.remove(Long.parseLong(from)) ? s.users.get(Long.parseLong(from)) : null;
    }

    /** pk/refuse?to_uid=..: the invited anchor says no; the inviter's room gets pk_refuse. */
    JSONObject pkRefuse(Map<String, String> p, JSONObject me) {
        JSONObject from = applicant(p, me);
        if (from == null) {
            return ApiServer.error("pk_404", "邀请已失效");
        }
        JSONObject data = new JSONObject(true);
        data.put("from_user", pkUser(from));
        data.put("to_user", pkUser(me));
        publish(from.getString("uid"), "pk_refuse", data);
        return ApiServer.ok();
    }

    /** pk/accept?to_uid=..: the invited anchor says yes; the PK starts in both rooms (pk_info, stage 1). */
    JSONObject pkAccept(Map<String, String> p, JSONObject me) {
        JSONObject from = applicant(p, me);
        if (from == null || !inLiveRoom(from) || !inLiveRoom(me)) {
            return ApiServer.error("pk_404", "邀请已失效");
        }
        if (pks.containsKey(from.getLong("uid")) || pks.containsKey(me.getLong("uid"))) {
            return ApiServer.error("pk_busy", "对方正忙");
        }
        pkStart(from, me);
        return ApiServer.ok();
    }

    /**
     * A PK between two anchors starts; both rooms are told, and again when its time is up (the
     * result, stage 2) and when the punishment is over (stage 0). Its length is the seed's pk_time,
     * or the chat.pk_time setting (seconds).
     */
    void pkStart(JSONObject first, JSONObject second) {
        JSONObject pk = new JSONObject(true);
        pk.put("first_uid", first.getLong("uid"));
        pk.put("second_uid", second.getLong("uid"));
        pk.put("started_ms", System.currentTimeMillis());
        pk.put("pk_time", Integer.getInteger("chat.pk_time", seed.getJSONObject("pk").getIntValue("pk_time")));
        pk.put("scores", new JSONObject(true));
        pk.put("givers", new JSONObject(true));
        for (JSONObject u : new JSONObject[]{first, second}) {
            pks.put(u.getLong("uid"), pk);
            pkQueue.remove(u.getLong("uid"));
        }
        // The first pk_info switches each room to the PK view; the next fills it (both anchors, score 0).
        pkChanged(pk);
        pkChanged(pk);
        long end = pk.getLongValue("pk_time") * 1000L;
        timer.schedule(later(() -> pkChanged(pk)), end);
        timer.schedule(later(() -> pkEnd(pk)), end + seed.getJSONObject("pk").getIntValue("punish_time") * 1000L);
    }

    java.util.TimerTask later(Runnable r) {
        return new java.util.TimerTask() {
            @Override
            public void run() {
                synchronized (s) {
                    r.run();
                }
            }
        };
    }

    /** Tells both rooms of a PK how it stands (pk_info). */
    void pkChanged(JSONObject pk) {
        if (pks.get(pk.getLong("first_uid")) == pk || pk.getBooleanValue("over")) {
            publish(pk.getString("first_uid"), "pk_info", pkInfo(pk, pk.getString("first_uid")));
            publish(pk.getString("second_uid"), "pk_info", pkInfo(pk, pk.getString("second_uid")));
        }
    }

    /** The PK is over (stage 0) for both anchors, when its punishment ends or one of them quits. */
    void pkEnd(JSONObject pk) {
        if (pks.get(pk.getLong("first_uid")) == pk) {
            pks.remove(pk.getLong("first_uid"));
            pks.remove(pk.getLong("second_uid"));
            pk.put("over", true);
            pkChanged(pk);
        }
    }

    /** The winner's uid once the PK time is up: more gift value wins, "0" for a draw. */
    static String winner(JSONObject pk) {
        long first = pk.getJSONObject("scores").getLongValue(pk.getString("first_uid"));
        long second = pk.getJSONObject("scores").getLongValue(pk.getString("second_uid"));
        return first == second ? "0" : first > second ? pk.getString("first_uid") : pk.getString("second_uid");
    }

    /** pk/join-season: random matching; the anchor meets the first live anchor already waiting, or waits. */
    JSONObject pkJoinSeason(Map<String, String> p, JSONObject me) {
        if (me == null || !inLiveRoom(me)) {
            return ApiServer.error("pk_not_live", "请先开始直播");
        }
        if (pks.containsKey(me.getLong("uid"))) {
            return ApiServer.error("pk_busy", "正在PK中");
        }
        for (long uid : new ArrayList<>(pkQueue)) {
            JSONObject other = s.users.get(uid);
            if (uid != me.getLongValue("uid") && inLiveRoom(other) && !pks.containsKey(uid)) {
                pkStart(other, me);
                return ApiServer.ok();
            }
        }
        pkQueue.add(me.getLong("uid"));
        return ApiServer.ok();
    }

    /** pk/cancel: stops waiting for a random PK. */
    JSONObject pkCancel(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        pkQueue.remove(me.getLong("uid"));
        return ApiServer.ok();
    }

    /** pk/quit?to_uid=..: an anchor leaves the PK with to_uid; it ends for both rooms. */
    JSONObject pkQuit(Map<String, String> p, JSONObject me) {
        JSONObject pk = me == null ? null : pks.get(me.getLong("uid"));
        String other = pk == null ? null : me.getString("uid").equals(pk.getString("first_uid")) ? pk.getString("second_uid") : pk.getString("first_uid");
        if (pk == null || !other.equals(p.get("to_uid"))) {
            return ApiServer.error("pk_404", "PK已结束");
        }
        pkEnd(pk);
        return ApiServer.ok();
    }

    /**
     * room/set-pk-video?id=..&uid=..&video=..&audio=..: in a PK, the anchor of room id shows (1) or hides (0)
     * the opponent's (uid) video and sound in the own room; the PK keeps the room's choice (pk_view of the room).
     */
    JSONObject pkVideo(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        JSONObject pk = pks.get((long) Lists.intParam(p, "id", 0));
        String other = pk == null ? null : pk.getString("first_uid").equals(p.get("id")) ? pk.getString("second_uid") : pk.getString("first_uid");
        if (pk == null || !other.equals(p.get("uid"))) {
            return ApiServer.error("pk_404", "PK已结束");
        }
        if (!me.getString("uid").equals(p.get("id"))) {
            return ApiServer.error("no_permission", "没有权限");
        }
        pk.put("pk_view_" + p.get("id"), new JSONObject(true).fluentPut("video", "0".equals(p.get("video")) ? 0 : 1).fluentPut("audio", "0".equals(p.get("audio")) ? 0 : 1));
        return ApiServer.ok();
    }

    /** pk/get-bonus: the winning anchor takes the PK's bonus once, while the result shows; both rooms see who got it. */
    JSONObject pkGetBonus(Map<String, String> p, JSONObject me) {
        JSONObject pk = me == null ? null : pks.get(me.getLong("uid"));
        if (pk == null || !"2".equals(pkInfo(pk, me.getString("uid")).getString("stage"))
                || !me.getString("uid").equals(winner(pk)) || pk.containsKey("bonus_text")) {
            return ApiServer.error("pk_bonus_404", "没有可领取的奖励");
        }
        JSONObject bonus = seed.getJSONObject("pk").getJSONObject("bonus");
        pk.put("bonus_text", bonus.getString("name") + "×" + bonus.getLongValue("number"));
        JSONObject reply = ApiServer.payPrize(me, bonus);
        pkChanged(pk);
        return reply;
    }

    /**
     * A gift in a room counts for the room's contribution rank, and for the receiver's PK score
     * while the receiver, the room's anchor, is in a PK.
     */
    void roomGift(JSONObject me, JSONObject to, long value, String roomId) {
        JSONArray top = topGivers(roomId, 3);
        given.computeIfAbsent(roomId, k -> new java.util.LinkedHashMap<>()).merge(me.getLong("uid"), value, Long::sum);
        if (!top.equals(topGivers(roomId, 3))) {
            // The room's top three changed: room_rank_top, its rows in a top-level list (as MsgHelper reads it).
            JSONObject m = new JSONObject(true);
            m.put("type", "room_rank_top");
            m.put("room_id", roomId);
            m.put("msg_id", "c" + (nextMsgId++));
            m.put("list", topGivers(roomId, 3));
            s.broker().publish(RoomApi.topic(roomId), JSON.toJSONString(m));
        }
        JSONObject pk = pks.get(to.getLong("uid"));
        if (pk != null && to.getString("uid").equals(roomId) && "1".equals(pkInfo(pk, roomId).getString("stage"))) {
            pk.putIfAbsent("first_blood", roomId);
            pk.getJSONObject("scores").put(roomId, pk.getJSONObject("scores").getLongValue(roomId) + value);
            JSONObject givers = pk.getJSONObject("givers").getJSONObject(roomId);
            if (givers == null) {
                givers = new JSONObject(true);
                pk.getJSONObject("givers").put(roomId, givers);
            }
            givers.put(me.getString("uid"), givers.getLongValue(me.getString("uid")) + value);
            pkChanged(pk);
        }
    }

    /** The PK buttons of an anchor's fav list in the own live room: a PK with each friend who broadcasts now. */
    void pkButtons(JSONArray rows, JSONObject me) {
        for (Object o : rows) {
            JSONObject u = s.users.get(((JSONObject) o).getLong("uid"));
            if (inLiveRoom(u)) {
                boolean free = !pks.containsKey(u.getLong("uid")) && !pks.containsKey(me.getLong("uid"));
                ((JSONObject) o).put("button_text", free ? "邀请PK" : "PK中");
                ((JSONObject) o).put("button_click", free ? "1" : "0");
            }
        }
    }

    /** The PK as PKInfo reads it, for one of its two rooms: info1 is that room's side, info2 the other. */
    JSONObject pkInfo(JSONObject pk, String roomId) {
        JSONObject pkSeed = seed.getJSONObject("pk");
        int pkTime = pk.getIntValue("pk_time");
        long elapsed = (System.currentTimeMillis() - pk.getLongValue("started_ms")) / 1000;
        String other = roomId.equals(pk.getString("first_uid")) ? pk.getString("second_uid") : pk.getString("first_uid");
        JSONObject info = new JSONObject(true);
        info.put("roomid", roomId);
        info.put("stage", pk.getBooleanValue("over") ? "0" : elapsed < pkTime ? "1" : "2");
        info.put("first_uid", pk.containsKey("first_blood") ? pk.getString("first_blood") : "0");
        info.put("pk_time", (int) Math.max(0, pkTime - elapsed));
        info.put("punish_time", pkSeed.getIntValue("punish_time"));
        info.put("win_uid", "2".equals(info.getString("stage")) ? winner(pk) : "");
        info.put("intro", pkSeed.getString("intro"));
        info.put("bonus_pic", pkSeed.getJSONObject("bonus").getString("pic"));
        info.put("bonus_text", pk.getString("bonus_text") == null ? "" : pk.getString("bonus_text"));
        String[] sides = {roomId, other};
        for (int i = 0; i < 2; i++) {
            JSONObject side = new JSONObject(true);
            side.put("score", pk.getJSONObject("scores").getLongValue(sides[i]));
            side.put("user", pkUser(s.users.get(Long.parseLong(sides[i]))));
            side.put("avatars", pkGivers(pk, sides[i]));
            side.put("topic", new JSONArray(java.util.Collections.singletonList(RoomApi.topic(sides[i]))));
            info.put("info" + (i + 1), side);
        }
        return info;
    }

    /** The four who gave the most to a PK side, as its avatars. */
    JSONArray pkGivers(JSONObject pk, String uid) {
        JSONObject givers = pk.getJSONObject("givers").getJSONObject(uid);
        List<String> uids = new ArrayList<>(givers == null ? java.util.Collections.emptySet() : givers.keySet());
        uids.sort((a, b) -> Long.compare(givers.getLongValue(b), givers.getLongValue(a)));
        JSONArray out = new JSONArray();
        for (String giver : uids.subList(0, Math.min(4, uids.size()))) {
            out.add(pkUser(s.users.get(Long.parseLong(giver))));
        }
        return out;
    }

    // ---------------------------------------------------------------- room ranks

    /** A rank row with the fields both room rank lists read. */
    JSONObject rankRow(JSONObject u, int rank, String roomId) {
        JSONObject defaults = s.seed.getJSONObject("user_defaults");
        JSONObject row = new JSONObject(true);
        row.put("uid", u.getString("uid"));
        row.put("rank", rank == 0 ? "\u221E" : String.valueOf(rank));
        row.put("title", u.getString("nickname"));
        for (String k : new String[]{"avatar", "gender", "age", "sign", "wealth_level", "live_level", "noble_level"}) {
            row.put(k, u.containsKey(k) ? u.get(k) : defaults.get(k));
        }
        row.put("in_room", roomId);
        return row;
    }

    /** The room's first givers by what they gave there (its contribution rank), at most limit. */
    JSONArray topGivers(String roomId, int limit) {
        Map<Long, Long> room = given.getOrDefault(roomId, java.util.Collections.emptyMap());
        List<Long> uids = new ArrayList<>(room.keySet());
        uids.sort((a, b) -> Long.compare(room.get(b), room.get(a)));
        JSONArray list = new JSONArray();
        for (long uid : uids.subList(0, Math.min(limit, uids.size()))) {
            list.add(rankRow(s.users.get(uid), list.size() + 1, roomId));
        }
        return list;
    }

    /** rank/last?uid=..&limit=..: the room's top givers, as the live room's three avatars (RoomActionList) show them. */
    JSONObject rankLast(Map<String, String> p, JSONObject me) {
        String roomId = roomId(p, "uid");
        if (me == null || roomId == null) {
            return ApiServer.error("param_error", "参数错误");
        }
        JSONObject reply = ApiServer.ok();
        reply.put("list", topGivers(roomId, Math.max(1, Lists.intParam(p, "limit", 3))));
        return reply;
    }

    /**
     * rank/list-for-room?type=club|check_in|exp&uid=..: the room's fan club members by their points
     * (with my membership), the users who checked in there today, or the givers by what they gave
     * there, the asking user's row last.
     */
    JSONObject rankForRoom(Map<String, String> p, JSONObject me) {
        String roomId = roomId(p, "uid");
        if (me == null || roomId == null) {
            return ApiServer.error("param_error", "参数错误");
        }
        JSONArray list = new JSONArray();
        JSONObject reply = ApiServer.ok();
        if ("club".equals(p.get("type"))) {
            JSONObject club = clubs().getJSONObject(roomId);
            List<String> uids = new ArrayList<>(club == null ? java.util.Collections.emptySet() : club.getJSONObject("members").keySet());
            uids.sort((a, b) -> club.getJSONObject("members").getJSONObject(b).getIntValue("exp") - club.getJSONObject("members").getJSONObject(a).getIntValue("exp"));
            for (String uid : uids) {
                JSONObject u = s.users.get(Long.parseLong(uid));
                JSONObject member = joinClubData(s.users.get(Long.parseLong(roomId)), u);
                if (member == null) {
                    continue;
                }
                JSONObject row = rankRow(u, list.size() + 1, roomId);
                int exp = Integer.parseInt(member.getString("exp"));
                member.put("percent", String.valueOf(exp % 500 * 100 / 500));
                row.put("join_club_data", member);
                row.put("text", exp + "亲密度");
                row.put("text2", member.getString("end_at") + "到期");
                list.add(row);
            }
            reply.put("detail_name", club == null ? "" : club.getString("name"));
        } else if ("check_in".equals(p.get("type"))) {
            int rank = 0;
            int mine = 0;
            for (long uid : state(roomId).checkedIn) {
                list.add(rankRow(s.users.get(uid), ++rank, roomId));
                mine = uid == me.getLongValue("uid") ? rank : mine;
            }
            JSONObject self = rankRow(me, mine, roomId);
            self.put("text", mine == 0 ? "今天还没有签到" : "已签到");
            list.add(self);
        } else if ("exp".equals(p.get("type"))) {
            // The contribution rank: who gave the most in gifts in the room.
            Map<Long, Long> room = given.getOrDefault(roomId, java.util.Collections.emptyMap());
            List<Long> uids = new ArrayList<>(room.keySet());
            uids.sort((a, b) -> Long.compare(room.get(b), room.get(a)));
            for (long uid : uids) {
                list.add(rankRow(s.users.get(uid), list.size() + 1, roomId).fluentPut("text", "贡献 " + room.get(uid)));
            }
            int mine = uids.indexOf(me.getLong("uid")) + 1;
            list.add(rankRow(me, mine, roomId).fluentPut("text", mine == 0 ? "还没有贡献" : "贡献 " + room.get(me.getLong("uid"))));
        } else {
            return ApiServer.error("param_error", "参数错误");
        }
        reply.put("list", list);
        return reply;
    }
}
