/*
 * Part of the stand-in for the app's API server (see ApiServer and Part): the dynamics, user homepages, drift bottles, uploads and videos.
 * Comments, the pages of one dynamic, blacklists and remarks, preset covers and avatars, the gift
 * wall, drift bottles and the upload signature (file/sign, file/check), kept in the server's state.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registers the social routes on the shared server's route map and answers the derived user fields
 * through computed. Construction pulls the "social" seed into dynamic comments and bottles and
 * draws a random 20-byte HMAC-SHA1 key for file/sign. The user/set route is wrapped so that only
 * key remark_name is handled here; the earlier handler must already be registered. Comment, bottle
 * and box-row ids share one rising counter. Bottle chances live on the user object and reset when
 * the day changes. A found bottle is marked with picked_by, so only its finder can reply.
 */
class SocialApi implements Part {
    /** Throws and finds a user may make a day. */
    static final int BOTTLE_CHANCES = 5;

    final ApiServer s;
    final JSONObject seed;
    final List<JSONObject> bottles = new ArrayList<>();
    /** Uploaded file names the server holds (file/check). */
    final Set<String> files = new HashSet<>();
    final byte[] ossSecret = new byte[20];
    long nextId = 1;

    SocialApi(ApiServer server) {
        s = server;
        seed = s.partSeed("social");
        s.random.nextBytes(ossSecret);
        long now = Lists.now();
        for (Object o : seed.getJSONArray("comments")) {
            JSONObject c = (JSONObject) o;
            JSONObject d = dynamic(c.getLongValue("dynamic_id"));
            if (d != null) {
                Lists.arr(d, "comment_list").add(comment(c.getLongValue("uid"), c.getLongValue("to_uid"), c.getString("content"), now - c.getLongValue("ago")));
            }
        }
        for (Object o : seed.getJSONArray("bottles")) {
            JSONObject b = (JSONObject) o;
            b.put("id", nextId++);
            b.put("created_at", now - b.getLongValue("ago"));
            b.remove("ago");
            bottles.add(b);
        }
        s.routes.put("comment/create", this::commentCreate);
        s.routes.put("dynamic/delete-comment", this::commentDelete);
        s.routes.put("dynamic/view", (p, me) -> dynamicPage(p, me, "page"));
        s.routes.put("dynamic/comment", (p, me) -> dynamicPage(p, me, "comment-page"));
        s.routes.put("dynamic/likes", this::dynamicLikes);
        s.routes.put("user-blacklist/create", (p, me) -> blacklist(p, me, true));
        s.routes.put("user-blacklist/delete", (p, me) -> blacklist(p, me, false));
        final ApiServer.Handler userSet = s.routes.get("user/set");
        s.routes.put("user/set", (p, me) -> "remark_name".equals(p.get("key")) ? remark(p, me) : userSet.handle(p, me));
        s.routes.put("avatar/create", this::avatarCreate);
        s.routes.put("bottle/index", this::bottleIndex);
        s.routes.put("bottle/send", this::bottleSend);
        s.routes.put("bottle/find", this::bottleFind);
        s.routes.put("bottle/reply", this::bottleReply);
        s.routes.put("bottle/list", this::bottleList);
        s.routes.put("bottle/clear", (p, me) -> bottleBox(p, me, true));
        s.routes.put("bottle/delete", (p, me) -> bottleBox(p, me, false));
        s.routes.put("file/sign", this::fileSign);
        s.routes.put("file/check", this::fileCheck);
    }

    @Override
    public Object computed(String name, Map<String, String> p, JSONObject me, JSONObject who) {
        switch (name) {
            case "default_background_list": {
                JSONArray out = new JSONArray();
                for (Object f : page(seed.getJSONArray("default_backgrounds"), p, "page")) {
                    JSONObject image = new JSONObject(true);
                    image.put("filename", f);
                    out.add(image);
                }
                return out;
            }
            case "default_avatar_list":
                return page(seed.getJSONArray("default_avatars"), p, "page");
            default:
                break;
        }
        if (who == null) {
            return null;
        }
        switch (name) {
            case "remark_name":
                return me == null || who == me ? "" : Lists.arr(me, "remarks").stream()
                        .map(r -> (JSONObject) r).filter(r -> r.getLongValue("uid") == who.getLongValue("uid"))
                        .map(r -> r.getString("name")).findFirst().orElse("");
            case "is_black":
                return me != null && Lists.arr(me, "blacklist").contains(who.getLong("uid")) ? 1 : 0;
            case "in_room_text":
                return Lists.isLive(who) ? who.getString("room_title") : "";
            case "dynamic_pics": {
                JSONArray pics = new JSONArray();
                for (JSONObject d : s.lists.dynamics) {
                    if (d.getLongValue("uid") == who.getLongValue("uid")) {
                        for (Object f : d.getJSONArray("photos")) {
                            if (!String.valueOf(f).isEmpty()) {
                                JSONObject pic = new JSONObject(true);
                                pic.put("photo", f);
                                pics.add(0, pic);
                            }
                        }
                    }
                }
                return pics;
            }
            case "gift_collect":
            case "gift_wall": {
                // Every gift the user has received, most received first; the wall shows the first four.
                JSONArray gifts = seed.getJSONObject("gifts_received").getJSONArray(who.getString("uid"));
                List<JSONObject> sorted = new ArrayList<>();
                for (Object g : gifts == null ? new JSONArray() : gifts) {
                    sorted.add((JSONObject) g);
                }
                sorted.sort((a, b) -> b.getIntValue("num") - a.getIntValue("num"));
                JSONArray out = new JSONArray();
                for (JSONObject g : sorted.subList(0, name.equals("gift_wall") ? Math.min(4, sorted.size()) : sorted.size())) {
                    JSONObject gift = new JSONObject(true);
                    gift.putAll(g);
                    if (name.equals("gift_wall")) {
                        gift.put("num", String.valueOf(g.getIntValue("num")));
                    }
                    out.add(gift);
                }
                return out;
            }
            default:
                return null;
        }
    }

    static JSONArray page(JSONArray all, Map<String, String> p, String key) {
        int from = (Math.max(1, Lists.intParam(p, key, 1)) - 1) * Lists.PAGE_SIZE;
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + Lists.PAGE_SIZE); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    JSONObject dynamic(long id) {
        for (JSONObject d : s.lists.dynamics) {
            if (d.getLongValue("id") == id) {
                return d;
            }
        }
        return null;
    }

    /** A comment as the lists read it (model Comment), with its authors' uids kept for checks. */
    JSONObject comment(long uid, long toUid, String content, long at) {
        JSONObject c = new JSONObject(true);
        c.put("id", nextId++);
        c.put("uid", uid);
        c.put("content", content);
        c.put("created_at_text", Lists.agoText(at));
        c.put("created_by_user", brief(s.users.get(uid)));
        if (toUid > 0 && s.users.containsKey(toUid)) {
            c.put("to_uid", toUid);
            c.put("to_user", brief(s.users.get(toUid)));
        }
        return c;
    }

    static JSONObject brief(JSONObject u) {
        JSONObject b = new JSONObject(true);
        b.put("uid", u.get("uid"));
        b.put("nickname", u.getString("nickname"));
        b.put("avatar", u.getString("avatar"));
        return b;
    }

    /** comment/create: created_in=dynamic, created_in_id, content, to_uid; answers the new comment. */
    JSONObject commentCreate(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        JSONObject d = dynamic(Lists.intParam(p, "created_in_id", 0));
        String content = p.getOrDefault("content", "").trim();
        if (!"dynamic".equals(p.get("created_in")) || d == null) {
            return ApiServer.error("not_found", "动态不存在");
        }
        if (content.isEmpty()) {
            return ApiServer.error("content_empty", "内容不能为空");
        }
        JSONObject c = comment(me.getLongValue("uid"), Lists.intParam(p, "to_uid", 0), content, Lists.now());
        Lists.arr(d, "comment_list").add(0, c);
        JSONObject reply = ApiServer.ok();
        reply.putAll(c);
        return reply;
    }

    /** dynamic/delete-comment: id, comment_id; by the comment's author or the dynamic's. */
    JSONObject commentDelete(Map<String, String> p, JSONObject me) {
        JSONObject d = dynamic(Lists.intParam(p, "id", 0));
        long commentId = Lists.intParam(p, "comment_id", 0);
        if (me == null || d == null) {
            return ApiServer.error("no_permission", "无法删除");
        }
        long uid = me.getLongValue("uid");
        boolean removed = Lists.arr(d, "comment_list").removeIf(c -> ((JSONObject) c).getLongValue("id") == commentId
                && (((JSONObject) c).getLongValue("uid") == uid || d.getLongValue("uid") == uid));
        return removed ? ApiServer.ok() : ApiServer.error("no_permission", "无法删除");
    }

    /** dynamic/view and dynamic/comment: one dynamic, with the page of its comments that key asks for. */
    JSONObject dynamicPage(Map<String, String> p, JSONObject me, String key) {
        JSONObject d = dynamic(Lists.intParam(p, "id", 0));
        if (d == null) {
            return ApiServer.error("not_found", "动态不存在");
        }
        JSONObject reply = ApiServer.ok();
        reply.putAll(s.lists.dynamic(d, p, me));
        reply.put("comment_list", page(Lists.arr(d, "comment_list"), p, key));
        return reply;
    }

    /** dynamic/likes: like_count and the like-page of likers. */
    JSONObject dynamicLikes(Map<String, String> p, JSONObject me) {
        JSONObject d = dynamic(Lists.intParam(p, "id", 0));
        if (d == null) {
            return ApiServer.error("not_found", "动态不存在");
        }
        JSONObject reply = ApiServer.ok();
        s.lists.putLikes(reply, d, p, me);
        reply.put("likes", page(reply.getJSONArray("likes"), p, "like-page"));
        return reply;
    }

    JSONObject blacklist(Map<String, String> p, JSONObject me, boolean add) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        long uid = Lists.intParam(p, "uid", 0);
        if (!s.users.containsKey(uid) || uid == me.getLongValue("uid")) {
            return ApiServer.error("black_error", "用户不存在");
        }
        JSONArray list = Lists.arr(me, "blacklist");
        list.remove(uid);
        if (add) {
            list.add(uid);
        }
        return ApiServer.ok();
    }

    /** user/set key=remark_name: the signed-in user's remark for uid (empty removes it). */
    JSONObject remark(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        long uid = Lists.intParam(p, "uid", 0);
        if (!s.users.containsKey(uid)) {
            return ApiServer.error("key_error", "用户不存在");
        }
        JSONArray remarks = Lists.arr(me, "remarks");
        remarks.removeIf(r -> ((JSONObject) r).getLongValue("uid") == uid);
        String name = p.getOrDefault("value", "").trim();
        if (!name.isEmpty()) {
            JSONObject r = new JSONObject(true);
            r.put("uid", uid);
            r.put("name", name);
            remarks.add(r);
        }
        return ApiServer.ok();
    }

    /** avatar/create: one of the preset avatars becomes the user's avatar. */
    JSONObject avatarCreate(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        String avatar = p.getOrDefault("avatars", "");
        if (!seed.getJSONArray("default_avatars").contains(avatar) && !files.contains(avatar)) {
            return ApiServer.error("avatar_error", "头像不存在");
        }
        me.put("avatar", avatar);
        return ApiServer.ok();
    }

    // ---------------------------------------------------------------- drift bottles

    /** The user's counts for today: {day, send, fishing} (uses left). */
    JSONObject chances(JSONObject me) {
        long day = Lists.now() / 86400;
        JSONObject c = me.getJSONObject("bottle_chances");
        if (c == null || c.getLongValue("day") != day) {
            c = new JSONObject(true);
            c.put("day", day);
            c.put("send", BOTTLE_CHANCES);
            c.put("fishing", BOTTLE_CHANCES);
            me.put("bottle_chances", c);
        }
        return c;
    }

    JSONObject bottleIndex(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        JSONObject data = new JSONObject(true);
        data.putAll(seed.getJSONObject("bottle_art"));
        data.put("send", String.valueOf(chances(me).getIntValue("send")));
        data.put("fishing", String.valueOf(chances(me).getIntValue("fishing")));
        JSONObject reply = ApiServer.ok();
        reply.put("data", data);
        return reply;
    }

    JSONObject bottleSend(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return ApiServer.error("content_empty", "内容不能为空");
        }
        JSONObject c = chances(me);
        if (c.getIntValue("send") <= 0) {
            return ApiServer.error("no_chance", "今天的次数用完了");
        }
        c.put("send", c.getIntValue("send") - 1);
        JSONObject b = new JSONObject(true);
        b.put("id", nextId++);
        b.put("uid", me.getLongValue("uid"));
        b.put("content", content);
        b.put("created_at", Lists.now());
        bottles.add(b);
        return ApiServer.ok();
    }

    /** bottle/find: a bottle of someone else that nobody picked yet; it goes into the finder's box. */
    JSONObject bottleFind(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        JSONObject c = chances(me);
        if (c.getIntValue("fishing") <= 0) {
            return err("今天的次数用完了");
        }
        c.put("fishing", c.getIntValue("fishing") - 1);
        List<JSONObject> open = new ArrayList<>();
        for (JSONObject b : bottles) {
            if (b.getLongValue("uid") != me.getLongValue("uid") && !b.containsKey("picked_by") && s.users.containsKey(b.getLongValue("uid"))) {
                open.add(b);
            }
        }
        if (open.isEmpty()) {
            return err("什么也没捞到，再试试吧");
        }
        JSONObject b = open.get(s.random.nextInt(open.size()));
        b.put("picked_by", me.getLongValue("uid"));
        JSONObject row = boxRow(s.users.get(b.getLongValue("uid")), b.getLongValue("id"), b.getString("content"));
        Lists.arr(me, "bottle_box").add(0, row);
        JSONObject data = new JSONObject(true);
        data.putAll(row);
        data.put("id", b.getString("id"));
        JSONObject reply = ApiServer.ok();
        reply.put("data", data);
        return reply;
    }

    /** The app reads a failed find by status "err". */
    static JSONObject err(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("status", "err");
        o.put("err_msg", msg);
        return o;
    }

    JSONObject boxRow(JSONObject from, long bottleId, String content) {
        JSONObject row = new JSONObject(true);
        row.put("id", String.valueOf(nextId++));
        row.put("bottle_id", bottleId);
        row.put("uid", from.getLongValue("uid"));
        row.put("nickname", from.getString("nickname"));
        row.put("avatar", from.getString("avatar"));
        row.put("content", content);
        row.put("created_at", Lists.agoText(Lists.now()));
        return row;
    }

    /** bottle/reply: the finder's reply goes into the thrower's box. */
    JSONObject bottleReply(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        long id = Lists.intParam(p, "id", 0);
        String content = p.getOrDefault("content", "").trim();
        for (JSONObject b : bottles) {
            if (b.getLongValue("id") == id && b.getLongValue("picked_by") == me.getLongValue("uid")) {
                if (content.isEmpty()) {
                    return ApiServer.error("content_empty", "内容不能为空");
                }
                Lists.arr(s.users.get(b.getLongValue("uid")), "bottle_box").add(0, boxRow(me, id, content));
                return ApiServer.ok();
            }
        }
        return ApiServer.error("not_found", "瓶子不存在");
    }

    /** bottle/list: the user's box (bottles found, replies to bottles thrown), newest first. */
    JSONObject bottleList(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        JSONObject reply = ApiServer.ok();
        reply.put("data", page(Lists.arr(me, "bottle_box"), p, "page"));
        return reply;
    }

    /** bottle/clear empties the box; bottle/delete removes row id. */
    JSONObject bottleBox(Map<String, String> p, JSONObject me, boolean all) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        String id = p.getOrDefault("id", "");
        Lists.arr(me, "bottle_box").removeIf(r -> all || id.equals(((JSONObject) r).getString("id")));
        return ApiServer.ok();
    }

    // ---------------------------------------------------------------- uploads

    /** file/sign: the OSS signature of content ("OSS key:HMAC-SHA1"), for the signed-in user only. */
    JSONObject fileSign(Map<String, String> p, JSONObject me) throws Exception {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(ossSecret, "HmacSHA1"));
        String sig = Base64.getEncoder().encodeToString(mac.doFinal(p.getOrDefault("content", "").getBytes(StandardCharsets.UTF_8)));
        JSONObject reply = ApiServer.ok();
        reply.put("data", "OSS stand-in:" + sig);
        return reply;
    }

    /** file/check: whether the server holds path already, else the bucket and name to upload it to. */
    JSONObject fileCheck(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        String path = p.getOrDefault("path", "");
        JSONObject reply = ApiServer.ok();
        reply.put("exist", files.contains(path) ? 1 : 0);
        reply.put("bucket", "huakui");
        reply.put("name", path);
        return reply;
    }
}
