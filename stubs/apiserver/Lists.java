/*
 * Part of the stand-in for the app's API server (see ApiServer): the lists that the start and the
 * main tabs load (live and voice rooms, zones, banners, follows, nearby users, dynamics, ranks),
 * computed from the server's state, and the writes their buttons make (follow, like, a new
 * dynamic, settings), kept for later reads.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Lists {
    static final int PAGE_SIZE = 20;
    /** Record fields that only their owner reads. */
    static final Set<String> PRIVATE = new HashSet<>(Arrays.asList("token", "phone", "sm_id", "x", "y", "fav",
            "visitors", "history", "inviter"));

    final ApiServer s;
    final List<JSONObject> dynamics = new ArrayList<>();
    long nextDynamicId = 1;

    Lists(ApiServer server) {
        s = server;
        long now = now();
        for (JSONObject u : s.users.values()) {
            u.put("last_active_time", now - u.getLongValue("active_ago"));
            u.remove("active_ago");
            if (u.containsKey("live_ago")) {
                u.put("live_start_at", now - u.getLongValue("live_ago"));
                u.remove("live_ago");
            }
        }
        for (Object o : s.seed.getJSONArray("dynamics")) {
            JSONObject d = (JSONObject) o;
            d.put("created_at", now - d.getLongValue("ago"));
            d.remove("ago");
            JSONArray likes = new JSONArray();
            for (Object uid : d.getJSONArray("likes")) {
                JSONObject like = new JSONObject(true);
                like.put("uid", ((Number) uid).longValue());
                like.put("at", d.getLongValue("created_at"));
                likes.add(like);
            }
            d.put("likes", likes);
            dynamics.add(d);
            nextDynamicId = Math.max(nextDynamicId, d.getLongValue("id") + 1);
        }
        s.routes.put("rank/list", this::rankList);
        s.routes.put("user-fav/create", (p, me) -> fav(p, me, true));
        s.routes.put("user-fav/delete", (p, me) -> fav(p, me, false));
        s.routes.put("dynamic/create", this::dynamicCreate);
        s.routes.put("dynamic/like", this::dynamicLike);
        s.routes.put("dynamic/delete", this::dynamicDelete);
        s.routes.put("user/set", this::userSet);
        s.routes.put("user-setting/create", this::settingCreate);
        s.routes.put("user/click", (p, me) -> ApiServer.ok());
        s.routes.put("background/create", this::backgroundCreate);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The value of one user/info name that is computed from the state, or null when the name is
     * not one of these. who is the user the request asks about (uid=..., else the signed-in one).
     */
    Object computed(String name, Map<String, String> p, JSONObject me, JSONObject who) {
        switch (name) {
            case "live_list":
                return page(liveRooms(p, "live"), p, me);
            case "zone_live_top_list":
                return intParam(p, "page", 1) == 1 ? top(liveRooms(p, "live"), 5, p, me) : new JSONArray();
            case "voice_room_list":
                return page(liveRooms(p, "voice"), p, me);
            case "ad_list":
                return adList(p);
            case "zone_config":
                return zoneConfig("live", "type=zone&zone_id=", "type=new");
            case "voice_zone_config":
                return zoneConfig("voice", "type=zone&zone_id=", "type=all");
            case "dynamic_zone_config":
                return zoneConfig("dynamic", "type=zone&zone_id=", "type=all");
            case "dynamic_zone_list":
                return s.seed.getJSONObject("zones").getJSONArray("dynamic");
            case "dynamic_list":
                return dynamicList(p, me);
            case "near":
                return near(p, me);
            default:
                break;
        }
        if (who == null) {
            return null;
        }
        switch (name) {
            case "now_nickname":
                return who.containsKey(name) ? who.get(name) : who.get("nickname");
            case "now_avatar":
                return who.containsKey(name) ? who.get(name) : who.get("avatar");
            case "fav_count":
                return favs(who).size();
            case "follow_count":
                return fans(who).size();
            case "fav_list": {
                // Those who are live now come first, the rest in the order they were followed.
                List<JSONObject> favs = users(arr(who, "fav"));
                favs.sort(Comparator.comparingInt((JSONObject u) -> isLive(u) ? 0 : 1));
                JSONArray rows = page(favs, p, me);
                for (Part part : s.parts) {
                    if (part instanceof ChatroomApi && me != null && "live".equals(p.get("created_in_action"))) {
                        // The anchor's list in the own live room offers a PK with friends.
                        ((ChatroomApi) part).pkButtons(rows, me);
                    }
                }
                return rows;
            }
            case "follow_list":
                return page(fans(who), p, me);
            case "live_list_history":
                return page(users(arr(who, "history")), p, me);
            case "is_fav":
                return me != null && favs(me).contains(who.getLong("uid")) ? 1 : 0;
            case "in_room":
                return inRoom(who);
            case "user_setting": {
                JSONObject setting = new JSONObject(true);
                setting.putAll(s.seed.getJSONObject("info").getJSONObject("user_setting"));
                if (who.getJSONObject("user_setting") != null) {
                    setting.putAll(who.getJSONObject("user_setting"));
                }
                return setting;
            }
            case "view_new": {
                JSONObject view = new JSONObject(true);
                List<JSONObject> visitors = users(arr(who, "visitors"));
                view.put("count", String.valueOf(visitors.size()));
                view.put("view_list", top(visitors, 3, p, me));
                return view;
            }
            case "inviter_number":
            case "inviter_number2": {
                Set<Long> level1 = invitees(Arrays.asList(who.getLong("uid")));
                return String.valueOf(name.endsWith("2") ? invitees(level1).size() : level1.size());
            }
            case "wealth_next_level":
                return who.getIntValue("wealth_level") + 1;
            case "wealth_next_level_progress":
                return String.valueOf(Math.min(100, who.getLongValue("coins") * 100 / Math.max(1, nextWealth(who))));
            case "wealth_next_level_need_coins":
                return Math.max(0, nextWealth(who) - who.getLongValue("coins"));
            case "last_online_at_text":
                return agoText(who.getLongValue("last_active_time"));
            case "distance_text":
                return distanceText(who, p);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- users as list items

    /** A user as the list rows read it (User / VoiceRoom / RankBean fields). */
    JSONObject card(JSONObject u, Map<String, String> p, JSONObject me) {
        JSONObject c = new JSONObject(true);
        JSONObject defaults = s.seed.getJSONObject("user_defaults");
        for (String k : new String[]{"uid", "nickname", "avatar", "gender", "age", "sign", "live_level", "wealth_level",
                "noble_level", "vip_data", "in_club_level", "in_club_name", "is_pk", "pk_level", "roomid", "room_type",
                "room_title", "room_cover", "room_enter_cover", "room_lock", "live_start_at"}) {
            c.put(k, u.containsKey(k) ? u.get(k) : defaults.get(k));
        }
        c.put("now_nickname", u.getString("nickname"));
        c.put("now_avatar", u.getString("avatar"));
        c.put("is_live", isLive(u) ? "1" : "0");
        c.put("in_room", inRoom(u));
        c.put("view_count", String.valueOf(u.getLongValue("view_count")));
        c.put("online_count", String.valueOf(u.getLongValue("view_count")));
        JSONObject zone = zone(u);
        JSONArray tips = new JSONArray();
        if (zone != null) {
            c.put("voice".equals(u.getString("room_type")) ? "voice_zone_info" : "zone_info", zone);
            tips.add(zone.getString("zone_name"));
        }
        c.put("tips", tips);
        c.put("distance_text", distanceText(u, p));
        c.put("last_online_at_text", agoText(u.getLongValue("last_active_time")));
        c.put("is_fav", me != null && favs(me).contains(u.getLong("uid")) ? 1 : 0);
        return c;
    }

    static boolean isLive(JSONObject u) {
        return "1".equals(u.getString("is_live"));
    }

    /** The room the user is in: one she watches now, else her own open room, else "0". */
    String inRoom(JSONObject u) {
        for (Part part : s.parts) {
            if (part instanceof RoomApi) {
                for (RoomApi.Room room : ((RoomApi) part).rooms.values()) {
                    if (room.viewers.contains(u.getLong("uid")) && !room.id.equals(u.getString("uid"))) {
                        return room.id;
                    }
                }
            }
        }
        return isLive(u) && u.getString("roomid") != null ? u.getString("roomid") : "0";
    }

    JSONObject zone(JSONObject u) {
        String id = u.getString("zone_id");
        JSONArray zones = s.seed.getJSONObject("zones").getJSONArray("voice".equals(u.getString("room_type")) ? "voice" : "live");
        for (Object o : zones) {
            JSONObject z = (JSONObject) o;
            if (z.getString("zone_id").equals(id)) {
                JSONObject info = new JSONObject(true);
                info.put("zone_id", id);
                info.put("zone_name", z.getString("name"));
                return info;
            }
        }
        return null;
    }

    static JSONArray arr(JSONObject u, String key) {
        JSONArray a = u.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            u.put(key, a);
        }
        return a;
    }

    /** The uids a user follows. */
    static List<Long> favs(JSONObject u) {
        List<Long> list = new ArrayList<>();
        for (Object o : arr(u, "fav")) {
            list.add(((Number) o).longValue());
        }
        return list;
    }

    /** The users who follow u. */
    List<JSONObject> fans(JSONObject u) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : s.users.values()) {
            if (favs(f).contains(u.getLong("uid"))) {
                list.add(f);
            }
        }
        return list;
    }

    List<JSONObject> users(JSONArray uids) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : uids) {
            JSONObject u = s.users.get(((Number) o).longValue());
            if (u != null) {
                list.add(u);
            }
        }
        return list;
    }

    Set<Long> invitees(java.util.Collection<Long> inviters) {
        Set<Long> out = new HashSet<>();
        for (JSONObject u : s.users.values()) {
            String inviter = u.getString("inviter");
            if (inviter != null && inviter.matches("\\d+") && inviters.contains(Long.parseLong(inviter))) {
                out.add(u.getLong("uid"));
            }
        }
        return out;
    }

    static long nextWealth(JSONObject u) {
        return (u.getIntValue("wealth_level") + 1) * 10000L;
    }

    static String agoText(long at) {
        long ago = Math.max(0, now() - at);
        if (ago < 60) {
            return "刚刚";
        } else if (ago < 3600) {
            return ago / 60 + "分钟前";
        } else if (ago < 86400) {
            return ago / 3600 + "小时前";
        }
        return ago / 86400 + "天前";
    }

    /** Distance from the request's x (latitude) / y (longitude) to the user, "" when unknown. */
    static String distanceText(JSONObject u, Map<String, String> p) {
        double x = doubleParam(p, "x");
        double y = doubleParam(p, "y");
        if ((x <= 0 && y <= 0) || !u.containsKey("x") || !u.containsKey("y")) {
            return "";
        }
        double lat1 = Math.toRadians(x);
        double lat2 = Math.toRadians(u.getDoubleValue("x"));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(u.getDoubleValue("y") - y);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
    }

    static double doubleParam(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(p.getOrDefault(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int intParam(Map<String, String> p, String key, int def) {
        String v = p.get(key);
        return v != null && v.trim().matches("-?\\d+") ? Integer.parseInt(v.trim()) : def;
    }

    /** The page that the request's page param asks for (PAGE_SIZE a page, empty past the end). */
    JSONArray page(List<JSONObject> all, Map<String, String> p, JSONObject me) {
        int page = Math.max(1, intParam(p, "page", 1));
        return top(all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE), all.size()), PAGE_SIZE, p, me);
    }

    JSONArray top(List<JSONObject> all, int n, Map<String, String> p, JSONObject me) {
        JSONArray out = new JSONArray();
        for (JSONObject u : all.subList(0, Math.min(n, all.size()))) {
            out.add(card(u, p, me));
        }
        return out;
    }

    // ---------------------------------------------------------------- the tabs' lists

    /** Open rooms of a kind (live or voice), filtered by the zone the request names. */
    List<JSONObject> liveRooms(Map<String, String> p, String kind) {
        String zoneId = p.getOrDefault("zone_id", "0");
        List<JSONObject> rooms = new ArrayList<>();
        for (JSONObject u : s.users.values()) {
            if (isLive(u) && kind.equals(u.getString("room_type"))
                    && ("0".equals(zoneId) || zoneId.isEmpty() || zoneId.equals(u.getString("zone_id")))) {
                rooms.add(u);
            }
        }
        if ("new".equals(p.get("type"))) {
            rooms.sort(Comparator.comparingLong((JSONObject u) -> u.getLongValue("live_start_at")).reversed());
        } else {
            rooms.sort(Comparator.comparingLong((JSONObject u) -> u.getLongValue("view_count")).reversed());
        }
        return rooms;
    }

    JSONArray adList(Map<String, String> p) {
        String code = p.get("code");
        JSONArray out = new JSONArray();
        for (Object o : s.seed.getJSONArray("ads")) {
            JSONObject ad = (JSONObject) o;
            if (code == null || code.equals(ad.getString("code"))) {
                JSONObject a = new JSONObject(true);
                a.put("content", ad.get("content"));
                a.put("custom", ad.get("custom"));
                out.add(a);
            }
        }
        return out;
    }

    /** A zone strip: {first, menu: [{name, color, params}]}, "全部" first. */
    JSONObject zoneConfig(String kind, String zoneParams, String allParams) {
        JSONArray menu = new JSONArray();
        JSONObject all = new JSONObject(true);
        all.put("name", "全部");
        all.put("color", "333333");
        all.put("params", allParams);
        menu.add(all);
        for (Object o : s.seed.getJSONObject("zones").getJSONArray(kind)) {
            JSONObject z = (JSONObject) o;
            JSONObject m = new JSONObject(true);
            m.put("name", z.getString("name"));
            m.put("color", z.getString("color"));
            m.put("params", zoneParams + z.getString("zone_id"));
            menu.add(m);
        }
        JSONObject config = new JSONObject(true);
        config.put("first", 0);
        config.put("menu", menu);
        return config;
    }

    /** Other users, of the asked gender, active within online_in seconds, nearest first. */
    JSONArray near(Map<String, String> p, JSONObject me) {
        int gender = intParam(p, "gender", 0);
        int onlineIn = intParam(p, "online_in", 0);
        String search = p.getOrDefault("search", "").trim();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : s.users.values()) {
            if (!search.isEmpty() && !u.getString("uid").equals(search) && !u.getString("nickname").contains(search)) {
                continue;
            }
            if (u == me || u.getIntValue("staff") == 1 || (gender > 0 && u.getIntValue("gender") != gender)
                    || (onlineIn > 0 && u.getLongValue("last_active_time") < now() - onlineIn)) {
                continue;
            }
            list.add(u);
        }
        final double x = doubleParam(p, "x");
        final double y = doubleParam(p, "y");
        if (x > 0 || y > 0) {
            list.sort(Comparator.comparingDouble((JSONObject u) -> Math.hypot(u.getDoubleValue("x") - x, u.getDoubleValue("y") - y)));
        } else {
            list.sort(Comparator.comparingLong((JSONObject u) -> u.getLongValue("last_active_time")).reversed());
        }
        return page(list, p, me);
    }

    // ---------------------------------------------------------------- dynamics

    /**
     * The post feed: type all, zone (zone_id), fav (people the user follows), fans (the user's
     * fans) or default (the posts of uid); newest first; paged by page, or after dynamic_id.
     */
    JSONArray dynamicList(Map<String, String> p, JSONObject me) {
        String type = p.getOrDefault("type", p.containsKey("uid") ? "default" : "all");
        String zoneId = p.getOrDefault("zone_id", "0");
        long uid = intParam(p, "uid", 0);
        long before = intParam(p, "dynamic_id", 0);
        List<Long> favs = me == null ? new ArrayList<>() : favs(me);
        List<Long> fans = new ArrayList<>();
        if (me != null) {
            for (JSONObject f : fans(me)) {
                fans.add(f.getLong("uid"));
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : dynamics) {
            long by = d.getLongValue("uid");
            boolean keep;
            switch (type) {
                case "zone":
                    keep = "0".equals(zoneId) || zoneId.equals(d.getString("zone_id"));
                    break;
                case "fav":
                    keep = favs.contains(by);
                    break;
                case "fans":
                    keep = fans.contains(by);
                    break;
                case "default":
                    keep = by == (uid > 0 ? uid : me == null ? -1 : me.getLongValue("uid"));
                    break;
                default:
                    keep = true;
            }
            if (keep && (before <= 0 || d.getLongValue("id") < before)) {
                list.add(d);
            }
        }
        list.sort(Comparator.comparingLong((JSONObject d) -> d.getLongValue("id")).reversed());
        JSONArray out = new JSONArray();
        int from = before > 0 ? 0 : (Math.max(1, intParam(p, "page", 1)) - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(list.size(), from + PAGE_SIZE); i++) {
            out.add(dynamic(list.get(i), p, me));
        }
        return out;
    }

    /** A dynamic as the feed reads it (model Dynamic). */
    JSONObject dynamic(JSONObject d, Map<String, String> p, JSONObject me) {
        JSONObject o = new JSONObject(true);
        o.put("id", d.get("id"));
        o.put("uid", d.get("uid"));
        o.put("content", d.getString("content"));
        o.put("created_at_text", agoText(d.getLongValue("created_at")));
        JSONObject by = s.users.get(d.getLongValue("uid"));
        o.put("created_by_user", by == null ? null : card(by, p, me));
        JSONArray photos = new JSONArray();
        int n = 0;
        for (Object f : d.getJSONArray("photos")) {
            JSONObject photo = new JSONObject(true);
            photo.put("id", d.getLongValue("id") * 100 + n++);
            photo.put("uid", d.get("uid"));
            photo.put("filename", f);
            photo.put("cover", f);
            photo.put("price", 0);
            photo.put("public_at", d.getLongValue("created_at"));
            photos.add(photo);
        }
        o.put("photo_list", photos);
        o.put("video_list", d.containsKey("video_list") ? d.get("video_list") : new JSONArray());
        putLikes(o, d, p, me);
        JSONArray comments = arr(d, "comment_list");
        o.put("comment_count", comments.size());
        o.put("comment_list", comments);
        return o;
    }

    void putLikes(JSONObject o, JSONObject d, Map<String, String> p, JSONObject me) {
        JSONArray likes = new JSONArray();
        long likeAt = 0;
        for (Object l : d.getJSONArray("likes")) {
            JSONObject like = (JSONObject) l;
            JSONObject u = s.users.get(like.getLongValue("uid"));
            if (me != null && like.getLongValue("uid") == me.getLongValue("uid")) {
                likeAt = like.getLongValue("at");
            }
            if (u != null) {
                JSONObject info = new JSONObject(true);
                info.put("uid", u.get("uid"));
                info.put("nickname", u.getString("nickname"));
                info.put("avatar", u.getString("avatar"));
                info.put("vip_data", card(u, p, me).get("vip_data"));
                info.put("is_fav", me != null && favs(me).contains(u.getLong("uid")) ? "1" : "0");
                likes.add(info);
            }
        }
        o.put("like_at", likeAt);
        o.put("like_count", likes.size());
        o.put("likes", likes);
    }

    JSONObject findDynamic(Map<String, String> p) {
        long id = intParam(p, "id", 0);
        for (JSONObject d : dynamics) {
            if (d.getLongValue("id") == id) {
                return d;
            }
        }
        return null;
    }

    /** dynamic/create (POST): content, photos "a|b|", zone_id, video_cover / video_url / video_length. */
    JSONObject dynamicCreate(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        JSONArray photos = new JSONArray();
        for (String f : p.getOrDefault("photos", "").split("\\|")) {
            if (!f.trim().isEmpty()) {
                photos.add(f.trim());
            }
        }
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty() && photos.isEmpty() && !p.containsKey("video_url")) {
            return ApiServer.error("content_empty", "内容不能为空");
        }
        JSONObject d = new JSONObject(true);
        d.put("id", nextDynamicId++);
        d.put("uid", me.getLongValue("uid"));
        d.put("zone_id", p.getOrDefault("zone_id", ""));
        d.put("content", content);
        d.put("photos", photos);
        if (p.containsKey("video_url")) {
            JSONObject video = new JSONObject(true);
            video.put("cover", p.get("video_cover"));
            video.put("url", p.get("video_url"));
            video.put("length", p.getOrDefault("video_length", "0"));
            JSONArray videos = new JSONArray();
            videos.add(video);
            d.put("video_list", videos);
        }
        d.put("created_at", now());
        d.put("likes", new JSONArray());
        dynamics.add(d);
        JSONObject reply = ApiServer.ok();
        reply.put("id", d.get("id"));
        return reply;
    }

    /** dynamic/like: likes or, when already liked, unlikes; answers like_at, like_count, likes. */
    JSONObject dynamicLike(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        JSONObject d = findDynamic(p);
        if (d == null) {
            return ApiServer.error("not_found", "动态不存在");
        }
        JSONArray likes = d.getJSONArray("likes");
        boolean removed = likes.removeIf(l -> ((JSONObject) l).getLongValue("uid") == me.getLongValue("uid"));
        if (!removed) {
            JSONObject like = new JSONObject(true);
            like.put("uid", me.getLongValue("uid"));
            like.put("at", now());
            likes.add(like);
        }
        JSONObject reply = ApiServer.ok();
        putLikes(reply, d, p, me);
        return reply;
    }

    JSONObject dynamicDelete(Map<String, String> p, JSONObject me) {
        JSONObject d = findDynamic(p);
        if (me == null || d == null || d.getLongValue("uid") != me.getLongValue("uid")) {
            return ApiServer.error("no_permission", "无法删除");
        }
        dynamics.remove(d);
        return ApiServer.ok();
    }

    // ---------------------------------------------------------------- follows, settings, ranks

    /** user-fav/create and user-fav/delete: follow or unfollow fuid. */
    JSONObject fav(Map<String, String> p, JSONObject me, boolean add) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        long fuid = intParam(p, "fuid", 0);
        if (!s.users.containsKey(fuid) || fuid == me.getLongValue("uid")) {
            return ApiServer.error("fav_error", "用户不存在");
        }
        JSONArray fav = arr(me, "fav");
        for (Iterator<Object> it = fav.iterator(); it.hasNext(); ) {
            if (((Number) it.next()).longValue() == fuid) {
                it.remove();
            }
        }
        if (add) {
            fav.add(fuid);
        }
        JSONObject reply = ApiServer.ok();
        reply.put("is_fav", add ? 1 : 0);
        return reply;
    }

    /** user/set: key/value on the user (sm_id, inviter = the inviting user's id, backgrounds). */
    JSONObject userSet(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        String key = p.getOrDefault("key", "");
        String value = p.getOrDefault("value", "");
        if (key.equals("inviter")) {
            if (!value.matches("\\d+") || !s.users.containsKey(Long.parseLong(value))
                    || Long.parseLong(value) == me.getLongValue("uid")) {
                return ApiServer.error("inviter_error", "邀请码不存在");
            }
            if (me.containsKey("inviter")) {
                return ApiServer.error("inviter_error", "已经填写过邀请码");
            }
        } else if (!key.matches("[a-z_]+") || ApiServer.COMMON.contains("," + key + ",")) {
            return ApiServer.error("key_error", "参数错误");
        }
        me.put(key, value);
        return ApiServer.ok();
    }

    /** background/create: the user's page background, an uploaded file name. */
    JSONObject backgroundCreate(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        me.put("background", p.getOrDefault("filename", ""));
        JSONObject reply = ApiServer.ok();
        reply.put("filename", me.getString("background"));
        return reply;
    }

    /** user-setting/create: one switch of the user's settings (0 / 1). */
    JSONObject settingCreate(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        String key = p.getOrDefault("key", "");
        if (!key.matches("[a-z_]+")) {
            return ApiServer.error("key_error", "参数错误");
        }
        JSONObject setting = me.getJSONObject("user_setting");
        if (setting == null) {
            setting = new JSONObject(true);
            me.put("user_setting", setting);
        }
        setting.put(key, intParam(p, "value", 0));
        return ApiServer.ok();
    }

    /** rank/list?type=wealth|charm: the users sorted by coins or charm. */
    JSONObject rankList(Map<String, String> p, JSONObject me) {
        String type = p.getOrDefault("type", "wealth");
        final String field = "charm".equals(type) ? "charm" : "coins";
        List<JSONObject> ranked = new ArrayList<>();
        for (JSONObject u : s.users.values()) {
            if (u.getIntValue("staff") == 0 && u.getLongValue(field) > 0) {
                ranked.add(u);
            }
        }
        ranked.sort(Comparator.comparingLong((JSONObject u) -> u.getLongValue(field)).reversed());
        JSONArray rows = new JSONArray();
        for (int i = 0; i < Math.min(ranked.size(), PAGE_SIZE); i++) {
            JSONObject u = ranked.get(i);
            JSONObject row = card(u, p, me);
            row.put("rank", String.valueOf(i + 1));
            row.put("title", u.getString("nickname"));
            row.put("text", ("charm".equals(type) ? "魅力 " : "财富 ") + u.getLongValue(field));
            row.put("button_text", "");
            row.put("button_click", "0");
            rows.add(row);
        }
        JSONObject section = new JSONObject(true);
        section.put("name", "charm".equals(type) ? "魅力榜" : "财富榜");
        section.put("detail_name", "");
        section.put("intro", "");
        section.put("link", "");
        section.put("click_link", "");
        section.put("list", rows);
        JSONArray list = new JSONArray();
        list.add(section);
        JSONObject reply = ApiServer.ok();
        reply.put("list", list);
        return reply;
    }
}
