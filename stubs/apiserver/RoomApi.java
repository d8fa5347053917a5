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
    final java.util.Random random = new java.util.Random();

    /** One room's live state. */
    static class Room {
        final String id;
        final Set<Long> viewers = new LinkedHashSet<>();
        /** seat -> uid on the mic (seat 0 is the live-room link mic). */
        final Map<Integer, Long> mics = new LinkedHashMap<>();
        /** Users who asked for the mic, in order. */
        final Set<Long> wantTalk = new LinkedHashSet<>();
        String music = "";
        /** The room's texts, oldest first, as room_msg_history gives them. */
        final List<JSONObject> history = new ArrayList<>();
        /** Coins drawn with in the room, which fill its crystal ball. */
        long ball;
        /** Users (the anchor, or one on a seat) whose video is on. */
        final Set<Long> video = new LinkedHashSet<>();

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
        s.routes.put("room/start-live", this::startLive);
        s.routes.put("room/end-live", this::endLive);
        s.routes.put("room/stop", this::stop);
        s.routes.put("room/talk-user-list", this::talkUserList);
        s.routes.put("room/start-talk", this::startTalk);
        s.routes.put("room/end-talk", this::endTalk);
        s.routes.put("room/want-talk", this::wantTalk);
        s.routes.put("room/end-want-talk", this::endWantTalk);
        s.routes.put("room/on-talk", (p, me) -> talkState(p, me, 1));
        s.routes.put("room/off-talk", (p, me) -> talkState(p, me, 0));
        s.routes.put("room/invite-talk", this::inviteTalk);
        s.routes.put("room/motion", this::motion);
        s.routes.put("room/set-music", this::setMusic);
        s.routes.put("room/start-video", (p, me) -> video(p, me, true));
        s.routes.put("room/end-video", (p, me) -> video(p, me, false));
        // A new room background, topic (room_notice) or title (user/set) is told to the owner's open room (room_info), as MsgHelper reads it.
        ApiServer.Handler userSet = s.routes.get("user/set");
        s.routes.put("user/set", (p, me) -> {
            JSONObject reply = userSet.handle(p, me);
            if ("ok".equals(reply.getString("status")) && java.util.Arrays.asList("room_background", "room_notice", "room_title").contains(p.get("key"))
                    && rooms.containsKey(me.getString("uid"))) {
                publish(me.getString("uid"), "room_info", new JSONObject(true).fluentPut("key", p.get("key")).fluentPut("value", p.getOrDefault("value", "")));
            }
            return reply;
        });
        // A follow made in a room (user-fav/create roomid=..&created_in=room) is told to that room (room_fav); a follow or
        // unfollow of the anchor of the room the user is in is told to the user (user_update fav.state), so the room's follow button follows it.
        for (String route : new String[]{"user-fav/create", "user-fav/delete"}) {
            ApiServer.Handler fav = s.routes.get(route);
            s.routes.put(route, (p, me) -> {
                JSONObject reply = fav.handle(p, me);
                if (!"ok".equals(reply.getString("status"))) {
                    return reply;
                }
                Room room = rooms.get(p.getOrDefault("fuid", ""));
                boolean add = route.endsWith("create");
                if (add && "room".equals(p.get("created_in")) && rooms.containsKey(p.getOrDefault("roomid", ""))) {
                    publish(p.get("roomid"), "room_fav", new JSONObject(true).fluentPut("user", sender(me, p.get("roomid"))));
                }
                if (room != null && room.viewers.contains(me.getLong("uid"))) {
                    JSONObject update = new JSONObject(true).fluentPut("type", "user_update").fluentPut("msg_id", "r" + (nextMsgId++))
                            .fluentPut("data", new JSONObject(true).fluentPut("fav", new JSONObject(true).fluentPut("state", add ? "1" : "0")));
                    s.broker().publish("user/" + me.getString("uid"), JSON.toJSONString(update));
                }
                return reply;
            });
        }
        s.routes.put("gift-log/create", this::giftCreate);
        s.routes.put("gift-log/group", this::giftGroup);
        s.routes.put("user-bag/use", this::bagUse);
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
            case "motion_list":
                return seed.getJSONArray("motions");
            case "ball_rules":
                // The crystal ball's rules as the draws fill it and the one that fills it wins (see the gift log's ball_pool).
                return "房间内抽奖花费的金币注入水晶球，每集满" + seed.getLongValue("ball_size") + "金币，集满的那次抽奖获得重力球奖励"
                        + seed.getLongValue("ball_size") / 10 + "金币";
            case "bag_item_list":
                return me == null ? null : bagList(me);
            case "share_info":
                // What a share of the user's room says and links to.
                return who == null ? null : new JSONObject(true).fluentPut("title", who.getString("room_title") == null ? who.getString("nickname") : who.getString("room_title"))
                        .fluentPut("intro", who.getString("nickname") + "的房间").fluentPut("link", s.domain() + "room/share?id=" + who.getString("uid")).fluentPut("image", who.getString("avatar"));
            case "room_msg_history":
                return who == null || !rooms.containsKey(who.getString("uid")) ? new JSONArray() : new JSONArray(new ArrayList<Object>(rooms.get(who.getString("uid")).history));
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
            JSONObject pack = pack(e.getKey());
            if (pack != null && ((Number) e.getValue()).intValue() > 0) {
                out.add(packItem(pack, ((Number) e.getValue()).intValue()));
                continue;
            }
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

    /** The gift pack of an id (the seed's "packs": a name, a picture and its gifts, gift_id and number each), or null. */
    JSONObject pack(String id) {
        for (Object o : seed.getJSONArray("packs")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** A pack in the bag as BagItemList reads it: type "pack", its gifts under item.item; its price is what its gifts are worth. */
    JSONObject packItem(JSONObject pack, int number) {
        JSONArray gifts = new JSONArray();
        long worth = 0;
        for (Object o : pack.getJSONArray("gifts")) {
            JSONObject g = gift(((JSONObject) o).getString("gift_id"));
            int count = ((JSONObject) o).getIntValue("number");
            worth += (long) g.getIntValue("price") * count;
            gifts.add(new JSONObject(true).fluentPut("name", g.getString("name")).fluentPut("number", String.valueOf(count)).fluentPut("pic", g.getString("filename")));
        }
        JSONObject detail = new JSONObject(true);
        detail.put("name", pack.getString("name"));
        detail.put("filename", pack.getString("filename"));
        detail.put("combo", "0");
        detail.put("effect", "");
        detail.put("send_number", new JSONArray(java.util.Collections.singletonList(1)));
        detail.put("item", gifts);
        JSONObject item = new JSONObject(true);
        item.put("id", pack.getString("id"));
        item.put("type", "pack");
        item.put("type_id", pack.getString("id"));
        item.put("number", String.valueOf(number));
        item.put("price", String.valueOf(worth));
        item.put("item", detail);
        return item;
    }

    /** user-bag/use?id=..&number=..: opens packs of the bag; their gifts go into the bag. */
    JSONObject bagUse(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        JSONObject pack = pack(p.getOrDefault("id", ""));
        int number = Math.max(1, Lists.intParam(p, "number", 1));
        JSONObject bag = bag(me);
        if (pack == null || bag.getIntValue(pack.getString("id")) < number) {
            return err("bag_not_enough", "背包物品数量不足");
        }
        bag.put(pack.getString("id"), bag.getIntValue(pack.getString("id")) - number);
        for (Object o : pack.getJSONArray("gifts")) {
            String giftId = ((JSONObject) o).getString("gift_id");
            bag.put(giftId, bag.getIntValue(giftId) + number * ((JSONObject) o).getIntValue("number"));
        }
        JSONObject r = ApiServer.ok();
        r.put("user", new JSONObject(true).fluentPut("coins", me.getLongValue("coins")));
        r.put("action", "refresh");
        return r;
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

    /** Each sender's last gift send: its gift and receivers (key), when (at, ms) and the running total of his combo. */
    final Map<Long, JSONObject> combos = new java.util.HashMap<>();

    /**
     * The gift_log of a gift from me to one user (or, for a group gift, to the receivers given), as GiftChatEntity reads it.
     * The combo rule: a combo gift sent by the same sender to the same receiver(s) within 4 s of his last send (the gift
     * panel's countdown, 10 ticks of 400 ms, restarted at each send) goes on with his combo (combo_new "0", combo_number
     * the running total); any other send starts a new one (combo_new "1", combo_number = number).
     */
    JSONObject giftLog(JSONObject me, JSONObject to, JSONObject gift, int number, String roomId, String receivers) {
        String key = gift.getString("id") + ">" + receivers;
        JSONObject last = combos.get(me.getLong("uid"));
        long now = System.currentTimeMillis();
        boolean goesOn = gift.getBooleanValue("combo") && last != null && key.equals(last.getString("key")) && now - last.getLongValue("at") < 4000;
        int total = goesOn ? last.getIntValue("total") + number : number;
        combos.put(me.getLong("uid"), new JSONObject(true).fluentPut("key", key).fluentPut("at", now).fluentPut("total", total));
        JSONObject log = new JSONObject(true);
        log.put("id", nextMsgId++);
        log.put("roomid", Long.parseLong(roomId));
        log.put("gift_id", gift.getIntValue("id"));
        log.put("name", gift.getString("name"));
        log.put("filename", gift.getString("filename"));
        log.put("effect", gift.getString("effect") == null ? "" : gift.getString("effect"));
        log.put("effect_pic", "");
        log.put("combo", gift.getBooleanValue("combo") ? 1 : 0);
        log.put("combo_new", goesOn ? "0" : "1");
        log.put("combo_number", total);
        log.put("combo_change_number", number);
        log.put("number", number);
        log.put("is_group", "0");
        log.put("pack", gift.getString("pack"));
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
        log.put("noble_level", sender(me, roomId).getString("noble_level"));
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
        levelUp(to, roomId);
        roomGift(me, to, income, roomId);
        for (Part part : s.parts) {
            if ("0".equals(roomId) && part instanceof ChatApi) {
                return ((ChatApi) part).privateGift(me, to, gift, number, income, income);
            }
        }
        draw(me, to, gift, number, roomId);
        JSONObject r = ApiServer.ok();
        JSONObject coin = new JSONObject(true);
        coin.put("has_coins", me.getLongValue("coins"));
        coin.put("updated_at", System.currentTimeMillis());
        coin.put("to_uid_income", to.getLongValue("charm"));
        coin.put("msg", "");
        r.put("coin_log", coin);
        r.put("gift_log", giftLog(me, to, gift, number, roomId, to.getString("uid")));
        if (gift.getJSONArray("prizes") != null && rooms.containsKey(roomId)) {
            // A draw's gift log carries the room's crystal ball fill, as the award rows do.
            r.getJSONObject("gift_log").put("ball_percent", String.valueOf(rooms.get(roomId).ball * 100 / Math.max(1, seed.getLongValue("ball_size")) % 100));
            r.getJSONObject("gift_log").put("ball_pic", "img/room/ball.png");
        }
        for (Object skill : "skill".equals(p.get("created_from")) ? Lists.arr(to, "skills") : new JSONArray()) {
            if (((JSONObject) skill).getString("skill_id").equals(p.get("skill_id"))) {
                r.getJSONObject("gift_log").put("skill_content", ((JSONObject) skill).getString("content"));
            }
        }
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
        road(me, to, gift, roomId);
        firework(me, gift, number, roomId);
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
            draw(me, u, gift, number, roomId);
            u.put("charm", u.getLongValue("charm") + (long) gift.getIntValue("price") * number);
            levelUp(u, roomId);
            roomGift(me, u, (long) gift.getIntValue("price") * number, roomId);
            JSONObject g = new JSONObject(true);
            g.put("uid", u.getString("uid"));
            g.put("nickname", u.getString("nickname"));
            group.add(g);
        }
        JSONObject r = ApiServer.ok();
        String uids = to.stream().map(u -> u.getString("uid")).sorted().collect(java.util.stream.Collectors.joining(","));
        JSONObject log = giftLog(me, to.get(0), gift, number, roomId, "group " + uids);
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
        road(me, to.get(0), gift, roomId);
        firework(me, gift, number * to.size(), roomId);
        return r;
    }

    /**
     * The receiver's live level follows the charm by the level rule that MeApi tells (the next
     * level at (live_level+1)×5000); when the receiver is the anchor of the open room, the room is
     * told (room_level_up), which plays the level-up and updates the anchor's badge.
     */
    void levelUp(JSONObject to, String roomId) {
        int before = to.getIntValue("live_level");
        while (to.getLongValue("charm") >= (to.getIntValue("live_level") + 1) * 5000L) {
            to.put("live_level", to.getIntValue("live_level") + 1);
        }
        if (to.getIntValue("live_level") > before && to.getString("uid").equals(roomId) && rooms.containsKey(roomId)) {
            JSONObject data = new JSONObject(true);
            data.put("user", sender(to, roomId));
            data.put("text", "恭喜主播" + to.getString("nickname") + "升级到" + to.getIntValue("live_level") + "级");
            publish(roomId, "room_level_up", data);
        }
    }

    /**
     * The gift effect pack (res/gift_effect.zip) as GiftEffectHelper reads it: for each gift with an
     * effect or a luxury one (as their gift logs mark them), a folder named by its id holding its
     * frames (the app shows each for 80 ms): 25 of one plain square, 2 s in a colour of its own (hues
     * a golden angle apart).
     */
    byte[] giftEffectPack() throws java.io.IOException {
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        int n = 0;
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(zip)) {
            for (String list : new String[]{"gifts", "eggs", "boxes", "airdrops"}) {
                for (Object o : seed.getJSONArray(list)) {
                    JSONObject gift = (JSONObject) o;
                    String effect = gift.getString("effect");
                    if ((effect != null && !effect.isEmpty()) || gift.getIntValue("price") >= 1000) {
                        java.io.ByteArrayOutputStream frame = ApiServer.png(java.awt.Color.HSBtoRGB(n++ * 0.618f, 0.8f, 0.9f));
                        for (int i = 10; i < 35; i++) {
                            z.putNextEntry(new java.util.zip.ZipEntry(gift.getString("id") + "/" + i + ".png"));
                            frame.writeTo(z);
                        }
                    }
                }
            }
        }
        return zip.toByteArray();
    }

    /**
     * A luxury gift (a price of 1000 or more, as its gift log marks it) runs on the runway of every
     * open room (room_road, as RoomRoadEntity reads it), with the id of the room it was given in,
     * which a tap on the runway leads to; its effect is an animation zip as ZipHelper reads it.
     */
    void road(JSONObject me, JSONObject to, JSONObject gift, String roomId) {
        if (gift.getIntValue("price") < 1000 || !rooms.containsKey(roomId)) {
            return;
        }
        JSONObject data = new JSONObject(true);
        data.put("user", sender(me, roomId));
        data.put("to_user", sender(to, roomId));
        data.put("gift", new JSONObject(true).fluentPut("name", gift.getString("name")).fluentPut("filename", gift.getString("filename")));
        data.put("length", "3000");
        data.put("effect_pic", "img/room/road.png");
        data.put("effect_zip", "img/room/road.zip");
        for (Room room : rooms.values()) {
            if (room.id.equals(roomId) || !room.viewers.isEmpty()) {
                JSONObject m = new JSONObject(true);
                m.put("type", "room_road");
                m.put("room_id", roomId);
                m.put("msg_id", "r" + (nextMsgId++));
                m.put("created_at_ms", System.currentTimeMillis());
                m.put("data", data);
                s.broker().publish(topic(room.id), JSON.toJSONString(m));
            }
        }
    }

    /**
     * A firework gift (effect "firework") rewards the others in the room: a tenth of its worth,
     * split evenly among them (the stand-in's rule; the app leaves the amount open), paid to each
     * and told to the room (room_firework_data), which shows each rewarded viewer the coins.
     */
    void firework(JSONObject me, JSONObject gift, int number, String roomId) {
        Room room = rooms.get(roomId);
        if (!"firework".equals(gift.getString("effect")) || room == null) {
            return;
        }
        List<Long> others = new ArrayList<>(room.viewers);
        others.remove(me.getLong("uid"));
        if (others.isEmpty()) {
            return;
        }
        long each = (long) gift.getIntValue("price") * number / 10 / others.size();
        for (long uid : others) {
            s.users.get(uid).put("coins", s.users.get(uid).getLongValue("coins") + each);
        }
        JSONObject data = new JSONObject(true);
        data.put("special", new JSONArray());
        data.put("common_uid", others);
        data.put("common_coin", each);
        data.put("user", new JSONObject(true).fluentPut("uid", me.getLong("uid")).fluentPut("nickname", me.getString("nickname")));
        publish(roomId, "room_firework_data", data);
    }

    /** Keeps a text sent in an open room for its history (room_msg_history). */
    void remember(String roomId, JSONObject user, String content) {
        remember(roomId, "text", user, content);
    }

    /** Keeps a line of an open room's chat of the type (a text, the anchor's going live) for its history. */
    void remember(String roomId, String type, JSONObject user, String content) {
        Room room = rooms.get(roomId);
        if (room != null) {
            user.put("uid", user.get("id"));
            JSONObject data = new JSONObject(true);
            data.put("content", content);
            data.put("created_at", Lists.now());
            data.put("user", user);
            room.history.add(new JSONObject(true).fluentPut("type", type).fluentPut("data", data));
        }
    }

    /** Tells ChatroomApi of a gift in an open room (its contribution rank, a PK score). */
    void roomGift(JSONObject me, JSONObject to, long value, String roomId) {
        for (Part part : s.parts) {
            if (part instanceof ChatroomApi && rooms.containsKey(roomId)) {
                ((ChatroomApi) part).roomGift(me, to, value, roomId);
            }
        }
    }

    static String topic(String roomId) {
        return "room/" + roomId;
    }

    Room room(String id) {
        return rooms.computeIfAbsent(id, Room::new);
    }

    /** Publishes a room message: {"type":..., "room_id":..., "msg_id":..., "created_at_ms":..., "data":...}. */
    void publish(String roomId, String type, Object data) {
        s.broker().publish(topic(roomId), JSON.toJSONString(message(roomId, type, data)));
    }

    JSONObject message(String roomId, String type, Object data) {
        JSONObject m = new JSONObject(true);
        m.put("type", type);
        m.put("room_id", roomId);
        m.put("msg_id", "r" + (nextMsgId++));
        m.put("created_at_ms", System.currentTimeMillis());
        m.put("data", data);
        return m;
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

    /**
     * room_show_in: 1 when the user's entry shows a banner over the room, 0 for a chat line alone. Which entries
     * do is the server's to say; one plain rule here: a noble's or a member's, unless his 隐身 (stealth) setting is on.
     */
    int showIn(JSONObject u) {
        JSONObject c = sender(u, "");
        JSONObject setting = u.getJSONObject("user_setting");
        boolean ranked = c.getIntValue("noble_level") > 0 || c.getJSONObject("vip_data").getIntValue("level") > 0;
        return ranked && (setting == null || setting.getIntValue("stealth") != 1) ? 1 : 0;
    }

    static JSONObject err(String code, String msg) {
        return ApiServer.error(code, msg);
    }

    /** room/in?id=..[&password=..][&room_type=live]: the room's state as RoomStateInfo reads it. */
    JSONObject in(Map<String, String> p, JSONObject me) throws Exception {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        String id = p.getOrDefault("id", "");
        JSONObject anchor = id.matches("\\d+") ? s.users.get(Long.parseLong(id)) : null;
        if (anchor == null) {
            return err("room_404", "房间不存在");
        }
        String was = s.lists.inRoom(me);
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
            // The anchor opens the start screen of a live broadcast; the room goes live on start-live.
            anchor.put("room_type", p.get("room_type"));
        } else if (own && !(Lists.isLive(anchor) && "live".equals(anchor.getString("room_type")))) {
            // The anchor entering without a type opens the own voice room.
            anchor.put("room_type", "voice");
            anchor.put("is_live", "1");
            anchor.put("live_start_at", Lists.now());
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
        // The room's crystal ball as its draws filled it, as their gift logs carry it.
        r.put("ball_percent", String.valueOf(room.ball * 100 / Math.max(1, seed.getLongValue("ball_size")) % 100));
        r.put("ball_pic", "img/room/ball.png");
        // Whether those seated may turn their video on: the seed room's setting, off unless it says "1".
        r.put("talk_video", "1".equals(anchor.getString("talk_video")) ? "1" : "0");
        r.put("room_notice", anchor.getString("room_notice") == null ? "" : anchor.getString("room_notice"));
        r.put("room_background", anchor.getString("room_background") == null ? "" : anchor.getString("room_background"));
        r.put("show_income", ((JSONObject) s.lists.computed("user_setting", p, me, anchor)).getIntValue("show_income"));
        r.put("show_pk", showPk(anchor));
        // The room's income as its gift messages count it (their to_uid_income): the anchor's charm.
        r.put("income", anchor.getLongValue("charm"));
        r.put("room_msg_history", computed("room_msg_history", p, me, anchor));
        r.put("room_talk_state", talkState(anchor));
        r.put("room_icon_list", seed.getJSONArray("room_icons"));
        // The seed's announcement, which the room's chat shows as its first line.
        r.put("room_ann", seed.getJSONObject("room_ann"));
        r.put("tag", new JSONArray());
        r.put("queue", 0);
        r.put("room_show_club", "0");
        r.put("show_room_exp", "0");
        r.put("show_room_rank", "0");
        r.put("room_show_check_in", "0");
        JSONObject user = sender(me, id);
        user.put("is_join_club", "0");
        for (Part part : s.parts) {
            if (part instanceof ChatroomApi && ((ChatroomApi) part).joinClubData(anchor, me) != null) {
                user.put("is_join_club", "1");
            }
        }
        user.put("in_room_tips", new JSONArray());
        r.put("user", user);
        r.put("room_show_in", showIn(me));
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
            data.put("user", sender(me, id).fluentPut("room_show_in", showIn(me)));
            data.put("count", room.viewers.size());
            publish(id, "room_in", data);
            userListChanged(id);
        }
        ownerMoved(me, was);
        return r;
    }

    /** Sends the user's own open room its mic list when he has left it or come back (his in_room was or is no longer it). */
    void ownerMoved(JSONObject me, String was) {
        String own = me.getString("uid");
        if (rooms.containsKey(own) && own.equals(was) != own.equals(s.lists.inRoom(me))) {
            publish(own, "room_mic_list", talkList(own));
        }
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

    /** The "msg" of a switch between live and voice, as Msg reads it; also the data of its room message. */
    JSONObject switchMsg(JSONObject anchor) {
        JSONObject user = new JSONObject(true);
        user.put("id", anchor.getString("uid"));
        user.put("nickname", anchor.getString("nickname"));
        user.put("room_type", anchor.getString("room_type"));
        user.put("room_chat_topic", new JSONArray(java.util.Collections.singletonList(topic(anchor.getString("uid")))));
        JSONObject data = new JSONObject(true);
        data.put("user", user);
        data.put("view_count", String.valueOf(anchor.getLongValue("view_count")));
        JSONObject msg = new JSONObject(true);
        msg.put("data", data);
        return msg;
    }

    /** show_pk, 1 when the room's anchor has her PK icon: live rooms take part in PK. */
    static int showPk(JSONObject anchor) {
        return "live".equals(anchor.getString("room_type")) ? 1 : 0;
    }

    /** room/start-live: the signed-in user's room goes live (from its start screen or from its voice room). */
    JSONObject startLive(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        if (me.getString("room_cover") == null || me.getString("room_cover").isEmpty()) {
            return err("no_cover", "请先上传封面");
        }
        me.put("room_type", "live");
        me.put("is_live", "1");
        me.put("live_start_at", Lists.now());
        room(me.getString("uid"));
        JSONObject msg = switchMsg(me);
        // The line the room shows for it: the anchor's name and msg.content (RoomStartLiveEntity).
        msg.getJSONObject("data").put("msg", ChatroomApi.msg("开始直播了"));
        // The room's history keeps the line: the live list that going live opens is filled from it.
        remember(me.getString("uid"), "room_start_live", sender(me, me.getString("uid")), msg.getJSONObject("data").getJSONObject("msg").getString("content"));
        publish(me.getString("uid"), "room_start_live", msg.get("data"));
        // A voice room's room/in gave show_pk 0: the room now live is told its show_pk (room_update), as RoomActionList reads it,
        // a second after this answer, by which the anchor's app has switched the room to live (before, its voice views take it).
        for (Part part : s.parts) {
            if (part instanceof ChatroomApi) {
                ChatroomApi chatroom = (ChatroomApi) part;
                chatroom.timer.schedule(chatroom.later(() -> publish(me.getString("uid"), "room_update",
                        new JSONObject(true).fluentPut("uid", me.getString("uid")).fluentPut("show_pk", String.valueOf(showPk(me))))), 1000);
            }
        }
        JSONObject r = ApiServer.ok();
        r.put("msg", msg);
        return r;
    }

    /** room/end-live?id=..: the live broadcast ends; the room stays open as a voice room while its anchor is in it. */
    JSONObject endLive(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        if (!me.getString("uid").equals(p.get("id"))) {
            return err("no_permission", "没有权限");
        }
        boolean live = "live".equals(me.getString("room_type"));
        me.put("room_type", "voice");
        JSONObject msg = switchMsg(me);
        // A broadcast that the staff stopped has ended already: its anchor's app ending it later tells the room nothing new.
        if (live) {
            publish(me.getString("uid"), "room_end_live", msg.get("data"));
        }
        JSONObject r = ApiServer.ok();
        r.put("msg", msg);
        return r;
    }

    /** Seconds that a stopped anchor's app has before it ends her broadcast (the app's own default for room_delay_end_live). */
    static final int STOP_DELAY = 30;

    /**
     * room/stop?room_id=..: the staff ends a room's live broadcast, as its anchor's room/end-live does; the room is told.
     * The anchor alone is told why (room_alert, naming her uid) and that her app ends the broadcast in STOP_DELAY seconds.
     */
    JSONObject stop(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        JSONObject anchor = p.getOrDefault("room_id", "").matches("\\d+") ? s.users.get(Long.parseLong(p.get("room_id"))) : null;
        if (me.getIntValue("staff") != 1) {
            return err("no_permission", "没有权限");
        }
        if (anchor == null || !Lists.isLive(anchor) || !"live".equals(anchor.getString("room_type"))) {
            return err("not_live", "该房间不在直播");
        }
        JSONObject r = endLive(java.util.Collections.singletonMap("id", anchor.getString("uid")), anchor);
        JSONObject alert = new JSONObject(true).fluentPut("msg", ChatroomApi.msg("你的直播已被管理员停播，" + STOP_DELAY + "秒后将结束直播"));
        tell(anchor.getString("uid"), "room_alert", alert);
        tell(anchor.getString("uid"), "room_delay_end_live", new JSONObject(true).fluentPut("delay", STOP_DELAY));
        return r;
    }

    /** Publishes a room message to the room of uid that only uid's app shows (hide, show_uid). */
    void tell(String uid, String type, Object data) {
        JSONObject m = message(uid, type, data);
        m.put("hide", 1);
        m.put("show_uid", new JSONArray(java.util.Collections.singletonList(uid)));
        s.broker().publish(topic(uid), JSON.toJSONString(m));
    }

    static final int SEATS = 8;

    /** A user on the mic list as TalkUserList reads it. */
    JSONObject talker(long uid, int seat, String roomId) {
        JSONObject u = s.users.get(uid);
        JSONObject c = sender(u, roomId);
        c.put("seat", seat);
        c.put("mute", 0);
        c.put("video", room(roomId).video.contains(uid) ? 1 : 0);
        c.put("stream_id", "stream_" + uid);
        // A copy each time: a message that holds one object twice would carry a reference ("$ref") in its place.
        c.put("ward_data", (u.containsKey("ward_data") ? u : s.seed.getJSONObject("user_defaults")).getJSONObject("ward_data").clone());
        return c;
    }

    /** The room's mic list: the voice seats 1..8 (seat_list_data), who talks and who waits. */
    JSONObject talkList(String roomId) {
        Room room = room(roomId);
        ChatroomApi.RoomState state = seatState(roomId);
        JSONObject list = new JSONObject(true);
        JSONArray seats = new JSONArray();
        JSONArray talking = new JSONArray();
        for (int seat = 0; seat <= SEATS; seat++) {
            Long uid = room.mics.get(seat);
            if (seat > 0) {
                JSONObject d = new JSONObject(true);
                d.put("seat", seat);
                d.put("uid", uid == null ? 0 : uid);
                d.put("mute", state != null && state.mutedSeats.contains(seat) ? 1 : 0);
                d.put("close", state != null && state.closedSeats.contains(seat) ? 1 : 0);
                d.put("video", uid != null && room.video.contains(uid) ? 1 : 0);
                d.put("stream_id", uid == null ? "" : "stream_" + uid);
                if (uid != null) {
                    d.put("user", talker(uid, seat, roomId));
                }
                seats.add(d);
            }
            if (uid != null) {
                talking.add(talker(uid, seat, roomId));
            }
        }
        JSONArray waiting = new JSONArray();
        for (long uid : room.wantTalk) {
            waiting.add(talker(uid, 0, roomId));
        }
        list.put("queue", 0);
        list.put("seat_list_data", seats);
        list.put("talk_user", talking);
        list.put("talk_user_count", talking.size());
        list.put("want_talk_user", waiting);
        list.put("want_talk_user_count", waiting.size());
        // The owner is here while in_room puts him in his own room: it is open and he watches no other.
        JSONObject owner = s.users.get(Long.parseLong(roomId));
        list.put("master_online", owner != null && roomId.equals(s.lists.inRoom(owner)) ? 1 : 0);
        list.put("master_video", room.video.contains(Long.parseLong(roomId)) ? "1" : "0");
        return list;
    }

    /** The room's closed and muted seats as ChatroomApi keeps them, or null. */
    ChatroomApi.RoomState seatState(String roomId) {
        for (Part part : s.parts) {
            if (part instanceof ChatroomApi) {
                return ((ChatroomApi) part).state(roomId);
            }
        }
        return null;
    }

    /** Publishes the room's mic list (room_mic_list) after a change. */
    JSONObject micChanged(String roomId, JSONObject me) {
        JSONObject list = talkList(roomId);
        publish(roomId, "room_mic_list", list);
        JSONObject r = ApiServer.ok();
        r.putAll(list);
        r.put("stream_id", "stream_" + me.getString("uid"));
        return r;
    }

    /** room/talk-user-list?id=..: the mic list under "data". */
    JSONObject talkUserList(Map<String, String> p, JSONObject me) {
        JSONObject r = ApiServer.ok();
        r.put("data", talkList(p.getOrDefault("id", "0")));
        return r;
    }

    /**
     * room/start-talk?id=..&uid=..[&seat=..]: puts a user on the mic (a voice seat, or the live
     * room's link mic when no seat is named); the anchor may put anyone who asked, others only themselves.
     */
    JSONObject startTalk(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        String roomId = p.getOrDefault("id", "0");
        long uid = Lists.intParam(p, "uid", me.getIntValue("uid"));
        Room room = rooms.get(roomId);
        if (room == null || !s.users.containsKey(uid)) {
            return err("room_404", "房间不存在");
        }
        boolean anchor = me.getString("uid").equals(roomId);
        if (uid != me.getLongValue("uid") && !(anchor && room.wantTalk.contains(uid))) {
            return err("no_permission", "没有权限");
        }
        int seat = Lists.intParam(p, "seat", 0);
        if (seat == 0) {
            for (int i = 1; i <= SEATS && seat == 0; i++) {
                seat = room.mics.containsKey(i) || (seatState(roomId) != null && seatState(roomId).closedSeats.contains(i)) ? 0 : i;
            }
        }
        if (seat < 1 || seat > SEATS || room.mics.containsKey(seat)) {
            return err("seat_used", "该麦位已有人");
        }
        if (seatState(roomId) != null && seatState(roomId).closedSeats.contains(seat)) {
            return err("seat_closed", "该麦位已关闭");
        }
        room.mics.values().remove(uid);
        room.mics.put(seat, uid);
        if (room.wantTalk.remove(uid) && uid != me.getLongValue("uid")) {
            // The anchor agreed to a request: the asker's app goes up on the mic.
            JSONObject agree = new JSONObject(true);
            agree.put("uid", uid);
            agree.put("seat", seat);
            publish(roomId, "room_mic_agree", agree);
        }
        return micChanged(roomId, me);
    }

    /** room/end-talk?id=..&uid=..: takes a user off the mic (oneself, or anyone for the anchor). */
    JSONObject endTalk(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        String roomId = p.getOrDefault("id", "0");
        long uid = Lists.intParam(p, "uid", me.getIntValue("uid"));
        Room room = rooms.get(roomId);
        if (room == null) {
            return err("room_404", "房间不存在");
        }
        if (uid != me.getLongValue("uid") && !me.getString("uid").equals(roomId)) {
            return err("no_permission", "没有权限");
        }
        boolean forced = room.mics.values().remove(uid) && uid != me.getLongValue("uid");
        room.video.remove(uid);
        if (forced) {
            // The anchor took someone else off: that user's app goes down (beOffMic) and the room reads the line.
            JSONObject to = s.users.get(uid);
            JSONObject off = new JSONObject(true);
            off.put("to_user", sender(to, roomId));
            off.put("msg", to.getString("nickname") + " 被请下麦");
            off.put("to_user_msg", "你已被请下麦");
            publish(roomId, "room_mic_force_off", off);
        }
        // The mic list follows, so that the user's app refreshes its mic button in the new state.
        return micChanged(roomId, me);
    }

    /**
     * room/start-video and room/end-video?id=..&uid=..&seat=..: the anchor (seat -1) or a user on the
     * mic turns the own video on or off; the room gets the new mic list with the seat's video state.
     */
    JSONObject video(Map<String, String> p, JSONObject me, boolean on) {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        String roomId = p.getOrDefault("id", "0");
        Room room = rooms.get(roomId);
        if (room == null || !(me.getString("uid").equals(roomId) || room.mics.containsValue(me.getLong("uid")))) {
            return err("no_talk", "请先上麦");
        }
        if (on) {
            room.video.add(me.getLong("uid"));
        } else {
            room.video.remove(me.getLong("uid"));
        }
        return micChanged(roomId, me);
    }

    /** room/want-talk?id=..&uid=..: asks the anchor for the mic (the live room's mic link queue). */
    JSONObject wantTalk(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        String roomId = p.getOrDefault("id", "0");
        Room room = rooms.get(roomId);
        if (room == null) {
            return err("room_404", "房间不存在");
        }
        if (room.mics.containsValue(me.getLong("uid"))) {
            return err("no_talk", "你已经在麦上了");
        }
        if (talkState(s.users.get(Long.parseLong(roomId))) == 0) {
            return err("no_talk", "主播已关闭连麦");
        }
        room.wantTalk.add(me.getLong("uid"));
        JSONObject r = micChanged(roomId, me);
        r.put("msg", "");
        return r;
    }

    /**
     * room/invite-talk?id=..&uid=..[&seat=..]: the anchor or an admin invites a user in the room
     * to the mic; her app gets room_invite_mic and, when she accepts, takes the seat with start-talk.
     */
    JSONObject inviteTalk(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        String roomId = p.getOrDefault("id", "0");
        long uid = Lists.intParam(p, "uid", 0);
        Room room = rooms.get(roomId);
        ChatroomApi.RoomState state = seatState(roomId);
        if (room == null || !room.viewers.contains(uid)) {
            return err("not_in_room", "TA当前不在此房间中");
        }
        if (!me.getString("uid").equals(roomId) && !(state != null && state.admins.contains(me.getLong("uid")))) {
            return err("no_permission", "没有权限");
        }
        if (room.mics.containsValue(uid)) {
            return err("no_talk", "TA已经在麦上了");
        }
        JSONObject invite = new JSONObject(true);
        invite.put("uid", uid);
        invite.put("seat", Lists.intParam(p, "seat", 0));
        publish(roomId, "room_invite_mic", invite);
        return ApiServer.ok();
    }

    /** Whether the anchor's room takes mic requests (room_talk_state): 1, open, until the anchor closes it. */
    static int talkState(JSONObject anchor) {
        return anchor == null || !anchor.containsKey("room_talk_state") ? 1 : anchor.getIntValue("room_talk_state");
    }

    /** room/on-talk and room/off-talk?id=..: the anchor opens (1) or closes (0) the own room to mic requests. */
    JSONObject talkState(Map<String, String> p, JSONObject me, int state) {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        if (!me.getString("uid").equals(p.get("id"))) {
            return err("no_permission", "没有权限");
        }
        me.put("room_talk_state", state);
        return ApiServer.ok();
    }

    /** room/end-want-talk?id=..[&uid=..]: withdraws the request for the mic (the own, or anyone's for the anchor refusing it). */
    JSONObject endWantTalk(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        Room room = rooms.get(p.getOrDefault("id", "0"));
        long uid = Lists.intParam(p, "uid", me.getIntValue("uid"));
        if (room != null) {
            if (uid != me.getLongValue("uid") && !me.getString("uid").equals(room.id)) {
                return err("no_permission", "没有权限");
            }
            room.wantTalk.remove(uid);
            // The requester's app leaves the queue (end_want_talk to_user.id); the mic list then refreshes its mic bar.
            publish(room.id, "end_want_talk", new JSONObject(true).fluentPut("to_user", new JSONObject(true).fluentPut("id", String.valueOf(uid))));
            return micChanged(room.id, me);
        }
        return ApiServer.ok();
    }

    /** room/motion?id=..&motion_id=..: a voice-room motion of the sender, shown to the room (room_motion). */
    JSONObject motion(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        String roomId = p.getOrDefault("id", "0");
        JSONObject motion = null;
        for (Object o : seed.getJSONArray("motions")) {
            if (((JSONObject) o).getString("id").equals(p.get("motion_id"))) {
                motion = (JSONObject) o;
            }
        }
        if (motion == null || !rooms.containsKey(roomId)) {
            return err("motion_404", "动作不存在");
        }
        JSONObject data = new JSONObject(true);
        data.putAll(motion);
        data.put("created_by", me.getString("uid"));
        data.put("point", new JSONArray());
        publish(roomId, "room_motion", data);
        return ApiServer.ok();
    }

    /** room/set-music?name=..: the background music the anchor plays in the own room (empty: stopped). */
    JSONObject setMusic(Map<String, String> p, JSONObject me) throws Exception {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        Room room = room(me.getString("uid"));
        room.music = p.getOrDefault("name", "");
        me.put("room_music", room.music);
        userListChanged(room.id);
        return ApiServer.ok();
    }

    /**
     * Tells the room who is in it (after an entry, a leave, a kick or a new song): room_userlist,
     * the rows as room/user-list gives them (count, view_count, data) with the room's song.
     */
    void userListChanged(String roomId) throws Exception {
        Room room = rooms.get(roomId);
        if (room == null) {
            return;
        }
        JSONObject m = s.routes.get("room/user-list").handle(java.util.Collections.singletonMap("id", roomId), s.users.get(Long.parseLong(roomId)));
        m.remove("status");
        m.put("type", "room_userlist");
        m.put("msg_id", "r" + (nextMsgId++));
        m.put("room_music", room.music);
        s.broker().publish(topic(roomId), JSON.toJSONString(m));
    }

    /**
     * Draws the prizes of an egg, box or other gift with a prize table ("prizes": gift_id and
     * number, or coins, each with a weight), once for each one sent. A gift prize goes to the
     * sender's bag, coins to the sender's coins; each win is told to the room: egg_draw_log or
     * box_draw_log for a prize from an egg or box, room_gift_award for coins.
     */
    void draw(JSONObject me, JSONObject to, JSONObject gift, int number, String roomId) {
        JSONArray prizes = gift.getJSONArray("prizes");
        if (prizes == null || prizes.isEmpty()) {
            return;
        }
        int total = 0;
        for (Object o : prizes) {
            total += ((JSONObject) o).getIntValue("weight");
        }
        // Wins of the same prize are told together: prize index -> times won.
        Map<Integer, Integer> won = new LinkedHashMap<>();
        for (int i = 0; i < number && total > 0; i++) {
            int at = random.nextInt(total);
            int k = 0;
            while (at >= prizes.getJSONObject(k).getIntValue("weight")) {
                at -= prizes.getJSONObject(k++).getIntValue("weight");
            }
            won.merge(k, 1, Integer::sum);
        }
        String kind = seed.getJSONArray("eggs").contains(gift) ? "egg" : seed.getJSONArray("boxes").contains(gift) ? "box" : "gift";
        Room room = rooms.get(roomId);
        long size = Math.max(1, seed.getLongValue("ball_size"));
        boolean filled = false;
        if (room != null) {
            long before = room.ball;
            room.ball += (long) gift.getIntValue("price") * number;
            filled = room.ball / size > before / size;
        }
        for (Map.Entry<Integer, Integer> e : won.entrySet()) {
            JSONObject prize = prizes.getJSONObject(e.getKey());
            JSONObject prizeGift = gift(prize.getString("gift_id") == null ? "" : prize.getString("gift_id"));
            long coins = prize.getLongValue("coins") * e.getValue();
            int count = prize.getIntValue("number") * e.getValue();
            if (prizeGift == null && coins <= 0) {
                continue;
            }
            JSONObject award = award(me, to, roomId, kind);
            award.put("user_vip_data", sender(me, roomId).get("vip_data"));
            award.put("like_count", String.valueOf(s.users.get(Long.parseLong(roomId)) == null ? 0 : s.users.get(Long.parseLong(roomId)).getLongValue("like_count")));
            award.put("ball_percent", String.valueOf(room == null ? 0 : room.ball * 100 / size % 100));
            long value = coins;
            if (prizeGift != null) {
                bag(me).put(prizeGift.getString("id"), bag(me).getIntValue(prizeGift.getString("id")) + count);
                value = (long) prizeGift.getIntValue("price") * count;
                award.put("gift_name", prizeGift.getString("name"));
                award.put("gift_filename", prizeGift.getString("filename"));
                award.put("gift_number", String.valueOf(count));
                award.put("win_coin", 0);
                award.put("msg_text", me.getString("nickname") + "从" + gift.getString("name") + "中获得" + prizeGift.getString("name") + "x" + count);
            } else {
                me.put("coins", me.getLongValue("coins") + coins);
                award.put("gift_name", gift.getString("name"));
                award.put("gift_filename", gift.getString("filename"));
                award.put("gift_number", String.valueOf(e.getValue()));
                award.put("win_coin", coins);
                award.put("msg_text", "");
            }
            // A prize worth ten times what was paid for it takes the whole screen (the island).
            String effect = value >= 10L * gift.getIntValue("price") * e.getValue() ? "full_screen" : "";
            award.put("draw_effect", effect);
            award.put("all_draw_effect", effect);
            award.put("updated_at", System.currentTimeMillis());
            if (room != null) {
                JSONArray data = new JSONArray();
                data.add(award);
                publish(roomId, prizeGift == null ? "room_gift_award" : "box".equals(kind) ? "box_draw_log" : "egg_draw_log", data);
            }
        }
        // The draw that fills the crystal ball wins the gravity ball (ball_pool): a tenth of what filled it, in coins.
        if (filled) {
            me.put("coins", me.getLongValue("coins") + size / 10);
            JSONObject ball = award(me, to, roomId, "ball_pool");
            ball.put("ball_percent", String.valueOf(room.ball * 100 / size % 100));
            ball.put("win_coin", size / 10);
            ball.put("msg_text", me.getString("nickname") + "集满水晶球，获得重力球奖励" + size / 10 + "金币");
            ball.put("updated_at", System.currentTimeMillis());
            JSONArray data = new JSONArray();
            data.add(ball);
            publish(roomId, "room_gift_award", data);
        }
    }

    /** The head of a room_gift_award row: who won, for whom, in which room, of what kind. */
    private static JSONObject award(JSONObject me, JSONObject to, String roomId, String type) {
        JSONObject award = new JSONObject(true);
        award.put("uid", me.getLong("uid"));
        award.put("user_nickname", me.getString("nickname"));
        award.put("user_avatar", me.getString("avatar"));
        award.put("user_wealth_level", me.getIntValue("wealth_level"));
        award.put("to_uid", to.getLong("uid"));
        award.put("to_user_nickname", to.getString("nickname"));
        award.put("roomid", Long.parseLong(roomId));
        award.put("type", type);
        award.put("show_text", "1");
        return award;
    }

    /** room/out?id=..[&seat=..]: leaves the room and any seat. */
    JSONObject out(Map<String, String> p, JSONObject me) throws Exception {
        if (me == null) {
            return err("uid_or_token_err", "请重新登录");
        }
        String was = s.lists.inRoom(me);
        Room room = rooms.get(p.getOrDefault("id", ""));
        if (room != null) {
            boolean left = room.viewers.remove(me.getLong("uid"));
            room.wantTalk.remove(me.getLong("uid"));
            room.video.remove(me.getLong("uid"));
            if (room.mics.values().remove(me.getLong("uid"))) {
                publish(room.id, "room_mic_list", talkList(room.id));
            }
            if (left) {
                userListChanged(room.id);
            }
        }
        // The anchor leaving closes the room, once it is told he has gone.
        boolean own = me.getString("uid").equals(p.get("id"));
        if (own) {
            me.put("is_live", "0");
        }
        ownerMoved(me, was);
        if (own) {
            rooms.remove(p.get("id"));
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
