/*
 * Stand-in for the app's API server, which can't be had here: a small HTTP/1.1 server (plain
 * sockets, since the app sends raw '|' in its query strings) on 127.0.0.1 with a free port, beside an MQTT broker (Broker, the real
 * moquette broker). It answers in the app's JSON ({"status":"ok",...} or status/err_code/err_msg),
 * from the seed data in seed.json and from the request's own parameters, and keeps what requests
 * change for later reads (the tabs' lists and their writes are in Lists). It also serves plain
 * generated images for the img/ paths the seed's avatars, covers and photos name, and the gift
 * effect pack (res/gift_effect.zip) from the seed's gifts. The app is
 * pointed at it by the domain setting that HttpDns reads.
 * It answers as the storage server too (StorageApi), pointed at by the endpoint setting that AliOSS reads.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public class ApiServer {
    /** The system property that HttpDns reads for the API domain. */
    public static final String DOMAIN_PROPERTY = "chat.domain";
    /** The system property that HttpDns reads for the file (image) domain. */
    public static final String FILE_DOMAIN_PROPERTY = "chat.file_domain";

    public interface Handler {
        JSONObject handle(Map<String, String> params, JSONObject me) throws Exception;
    }

    final JSONObject seed;
    final Map<Long, JSONObject> users = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    final Map<String, Handler> routes = new LinkedHashMap<>();
    final SecureRandom random = new SecureRandom();
    final Lists lists;
    final java.util.List<Part> parts = new java.util.ArrayList<>();
    private ServerSocket http;
    final StorageApi storage;
    final RoomApi room;
    private Broker broker;
    long nextUid = 100000;

    public ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            users.put(u.getLong("uid"), u);
            nextUid = Math.max(nextUid, u.getLong("uid") + 1);
        }
        routes.put("user/sms", this::sms);
        routes.put("user/login", this::login);
        routes.put("user/info", this::info);
        routes.put("user/update", this::update);
        routes.put("user/lock", (p, me) -> lock(p, me, true));
        routes.put("user/unlock", (p, me) -> lock(p, me, false));
        lists = new Lists(this);
        parts.add(new HomeApi(this));
        parts.add(new MeApi(this));
        parts.add(new SocialApi(this));
        parts.add(new ChatApi(this));
        parts.add(room = new RoomApi(this));
        parts.add(new ChatroomApi(this));
        parts.add(storage = new StorageApi(this));
        parts.add(new InviteRankApi(this));
        // A user always has an avatar: those who set no picture get the default placeholder.
        for (JSONObject u : users.values()) {
            u.put("avatar", u.getString("avatar").isEmpty() ? seed.getJSONObject("user_defaults").get("avatar") : u.get("avatar"));
        }
    }

    /**
     * A part's own seed file, seed-NAME.json beside this class; its "users" join the server's users,
     * each last active its active_ago seconds (0 when not given) before the server started.
     */
    JSONObject partSeed(String name) {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed-" + name + ".json")) {
            if (in == null) {
                return new JSONObject(true);
            }
            JSONObject partSeed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (partSeed.containsKey("users")) {
                for (Object o : partSeed.getJSONArray("users")) {
                    JSONObject u = (JSONObject) o;
                    u.put("last_active_time", Lists.now() - u.getLongValue("active_ago"));
                    u.remove("active_ago");
                    users.put(u.getLong("uid"), u);
                    nextUid = Math.max(nextUid, u.getLong("uid") + 1);
                }
            }
            return partSeed;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the broker and the HTTP server on free ports and points the app at them. */
    public ApiServer start() throws IOException {
        broker = new Broker().start();
        http = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!http.isClosed()) {
                try {
                    Socket socket = http.accept();
                    Thread t = new Thread(() -> serve(socket), "api-request");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "api-server");
        accept.setDaemon(true);
        accept.start();
        System.setProperty(DOMAIN_PROPERTY, domain());
        System.setProperty(FILE_DOMAIN_PROPERTY, domain());
        System.setProperty(StorageApi.ENDPOINT_PROPERTY, "http://127.0.0.1:" + http.getLocalPort());
        return this;
    }

    public void stop() {
        if (http != null) {
            try {
                http.close();
            } catch (IOException e) {
                // already closed
            }
        }
        if (broker != null) {
            broker.stop();
        }
    }

    public String domain() {
        return "http://127.0.0.1:" + http.getLocalPort() + "/";
    }

    public Broker broker() {
        return broker;
    }

    /** The code that user/sms made for a phone, as a user would read it from the SMS. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            int length = 0;
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                if (h.indexOf(':') > 0) {
                    headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
                }
                if (h.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(h.substring(15).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            JSONObject reply;
            // The target lies between the method and the version; the app may leave spaces in it.
            String target = requestLine.substring(requestLine.indexOf(' ') + 1);
            target = target.contains(" HTTP/") ? target.substring(0, target.lastIndexOf(" HTTP/")) : target;
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("^/+", "");
            if (storage.serve(requestLine.split(" ")[0], path, headers, body, s.getOutputStream())) {
                return;
            }
            if (path.startsWith("img/")) {
                sendImage(s.getOutputStream(), path);
                return;
            }
            if (path.equals("res/gift_effect.zip")) {
                byte[] pack = room.giftEffectPack();
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/zip\r\nContent-Length: " + pack.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                s.getOutputStream().write(pack);
                return;
            }
            if (seed.getJSONObject("pages").containsKey(path)) {
                byte[] page = seed.getJSONObject("pages").getString(path).getBytes(StandardCharsets.UTF_8);
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
                        + page.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                s.getOutputStream().write(page);
                return;
            }
            try {
                Map<String, String> params = parse(q < 0 ? "" : target.substring(q + 1));
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
                Handler handler = routes.get(path);
                if (handler == null) {
                    reply = error("not_found", "unknown api " + path);
                } else {
                    synchronized (this) {
                        JSONObject me = me(params);
                        if (me != null) {
                            me.put("last_active_time", Lists.now());
                        }
                        reply = handler.handle(params, me);
                    }
                }
            } catch (Exception e) {
                reply = error("server_error", String.valueOf(e));
            }
            byte[] out = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect)
                    .getBytes(StandardCharsets.UTF_8);
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                    + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            os.write(out);
            os.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    /** A plain 96x96 PNG in one colour. */
    static ByteArrayOutputStream png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png;
    }

    /** A plain image in one colour taken from the path, standing in for an uploaded file (for a .zip path, the one frame of an animation). */
    private static void sendImage(OutputStream os, String path) throws IOException {
        ByteArrayOutputStream png = png(0x404040 | (path.hashCode() & 0xbfbfbf));
        if (path.endsWith(".zip")) {
            // An animation, as the app's ZipHelper reads it: its config (frame duration, repeat count) and one frame.
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(zip)) {
                z.putNextEntry(new java.util.zip.ZipEntry("config.json"));
                z.write("{\"frames\":[{\"duration\":100}],\"repeat_count\":1}".getBytes(StandardCharsets.UTF_8));
                z.putNextEntry(new java.util.zip.ZipEntry("0.png"));
                png.writeTo(z);
            }
            png = zip;
        }
        os.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (path.endsWith(".zip") ? "application/zip" : "image/png") + "\r\nContent-Length: " + png.size()
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        png.writeTo(os);
        os.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8.name());
    }

    static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    /** The signed-in user of a request: its _uid and token must match, and the account must not be locked (state -1). */
    JSONObject me(Map<String, String> params) {
        String uid = params.get("_uid");
        if (uid == null || !uid.matches("\\d+")) {
            return null;
        }
        JSONObject u = users.get(Long.parseLong(uid));
        return u != null && u.getString("token").equals(params.get("token")) && u.getIntValue("state") != -1 ? u : null;
    }

    static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("status", "ok");
        return o;
    }

    /** Pays a prize ({name, pic, number} coins) to the user; the reply lists it as "prize". */
    static JSONObject payPrize(JSONObject me, JSONObject prize) {
        me.put("coins", me.getLongValue("coins") + prize.getLongValue("number"));
        JSONObject item = new JSONObject(true);
        item.put("name", prize.getString("name"));
        item.put("pic", prize.getString("pic"));
        item.put("number", String.valueOf(prize.getLongValue("number")));
        JSONObject r = ok();
        r.put("prize", new JSONArray(java.util.Collections.singletonList(item)));
        return r;
    }

    static JSONObject error(String code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("status", "error");
        o.put("err_code", code);
        o.put("err_msg", msg);
        return o;
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** user/sms: checks the request key the app signs, makes a code for the phone and prints it. */
    JSONObject sms(Map<String, String> p, JSONObject me) throws Exception {
        String phone = p.getOrDefault("phone", "");
        if (!phone.matches("1\\d{10}")) {
            return error("phone_error", "手机号格式不正确");
        }
        if (!md5("sms!e_e" + phone + p.get("time")).equalsIgnoreCase(p.getOrDefault("key", ""))) {
            return error("key_error", "请求校验失败");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[api] SMS code for " + phone + ": " + code);
        return ok();
    }

    /**
     * user/login with type=phone: the code that user/sms made; a new phone becomes a new user, a
     * locked or closed account's phone is refused.
     * Sent by a signed-in user, it binds the phone to that user instead.
     */
    JSONObject login(Map<String, String> p, JSONObject me) {
        if (!"phone".equals(p.get("type"))) {
            return error("login_type", "不支持的登录方式");
        }
        String phone = p.getOrDefault("phone", "");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(p.get("ext_token"))) {
            return error("code_error", "验证码错误");
        }
        smsCodes.remove(phone);
        JSONObject user = null;
        for (JSONObject u : users.values()) {
            if (phone.equals(u.getString("phone"))) {
                user = u;
            }
        }
        if (me != null) {
            if (user != null && user != me) {
                return error("phone_used", "该手机号已绑定其他账号");
            }
            me.put("phone", phone);
            return ok();
        }
        if (user != null && user.getIntValue("state") == -1) {
            return error("user_locked", "该帐号已被封停");
        }
        if (user != null && user.getIntValue("state") == -2) {
            return error("user_closed", "该账号已注销");
        }
        boolean isNew = user == null;
        if (isNew) {
            user = new JSONObject(true);
            long uid = nextUid++;
            user.put("uid", uid);
            user.put("phone", phone);
            user.put("nickname", "用户" + uid);
            int gender = Integer.parseInt(p.getOrDefault("gender", "0").replaceAll("\\D", "0"));
            user.put("gender", gender > 0 ? gender : 1);
            user.put("coins", 0);
            user.put("money", 0);
            user.put("roomid", String.valueOf(uid));
            user.put("avatar", seed.getJSONObject("user_defaults").get("avatar"));
            user.put("fav", new JSONArray());
            user.put("last_active_time", Lists.now());
            users.put(uid, user);
        }
        user.put("token", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        JSONObject reply = ok();
        for (String k : new String[]{"uid", "token", "avatar", "now_avatar", "gender"}) {
            reply.put(k, user.get(k));
        }
        reply.put("state", 1);
        reply.put("is_new", isNew ? 1 : 0);
        return reply;
    }

    /**
     * user/info?infos=a|b|c: one top-level key per requested name, from the state (Lists), the
     * user's record (uid=... or the signed-in user), the defaults of a user, or the seed's "info".
     * A stale uid/token that asks for a user's own data gets uid_or_token_err.
     */
    JSONObject info(Map<String, String> p, JSONObject me) {
        JSONObject seedInfo = seed.getJSONObject("info");
        JSONObject defaults = seed.getJSONObject("user_defaults");
        String[] names = p.getOrDefault("infos", "").split("\\|");
        if (me == null && p.getOrDefault("_uid", "").matches("0*[1-9]\\d*")) {
            for (String name : names) {
                if (!name.trim().isEmpty() && !seedInfo.containsKey(name.trim()) && !PUBLIC.contains(name.trim())) {
                    return error("uid_or_token_err", "请重新登录");
                }
            }
        }
        JSONObject who = me;
        if (p.getOrDefault("uid", "").matches("0*[1-9]\\d*")) {
            who = users.get(Long.parseLong(p.get("uid")));
        }
        JSONObject reply = ok();
        for (String name : names) {
            name = name.trim();
            if (name.isEmpty()) {
                continue;
            }
            Object value = computed(name, p, me);
            if (value == null) {
                value = lists.computed(name, p, me, who);
            }
            for (int i = 0; value == null && i < parts.size(); i++) {
                value = parts.get(i).computed(name, p, me, who);
            }
            if (value == null && who != null && (who == me || !Lists.PRIVATE.contains(name))) {
                value = who.containsKey(name) ? who.get(name) : defaults.get(name);
            }
            if (value == null) {
                value = seedInfo.get(name);
            }
            if (value != null) {
                reply.put(name, value);
            }
        }
        return reply;
    }

    /** Names that user/info answers without a signed-in user. */
    static final Set<String> PUBLIC = new HashSet<>(java.util.Arrays.asList("domain", "file_domain", "live_list",
            "zone_live_top_list", "voice_room_list", "ad_list", "zone_config", "voice_zone_config",
            "dynamic_zone_config", "dynamic_zone_list", "dynamic_list", "near"));

    Object computed(String name, Map<String, String> p, JSONObject me) {
        switch (name) {
            case "domain":
            case "file_domain":
                return domain();
            case "chat_server_data": {
                if (me == null) {
                    return null;
                }
                JSONObject data = new JSONObject(true);
                data.put("server", "127.0.0.1:" + broker.port());
                long uid = me.getLongValue("uid");
                data.put("client_id", "android_" + uid + "_" + Long.toHexString(random.nextLong()));
                data.put("username", String.valueOf(uid));
                data.put("password", me.getString("token"));
                JSONArray topics = new JSONArray();
                topics.add("user/" + uid);
                data.put("topic", topics);
                return data;
            }
            case "can_stop_live":
            case "can_lock":
                // The staff may stop another user's live broadcast and lock another user's account.
                return me == null ? null : me.getIntValue("staff") == 1 && !p.getOrDefault("uid", me.getString("uid")).equals(me.getString("uid")) ? 1 : 0;
            default:
                return null;
        }
    }

    /** user/lock?uid=.. and user/unlock?uid=..: the staff locks another user's account (state -1) or gives it back (state 1). */
    JSONObject lock(Map<String, String> p, JSONObject me, boolean lock) {
        if (me == null) {
            return error("uid_or_token_err", "请重新登录");
        }
        JSONObject who = p.getOrDefault("uid", "").matches("\\d+") ? users.get(Long.parseLong(p.get("uid"))) : null;
        if (me.getIntValue("staff") != 1 || who == null || who == me) {
            return error("no_permission", "没有权限");
        }
        who.put("state", lock ? -1 : 1);
        return ok();
    }

    /** user/update: keeps the fields the user changes. */
    JSONObject update(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return error("uid_or_token_err", "请重新登录");
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().startsWith("_") && !COMMON.contains("," + e.getKey() + ",")) {
                me.put(e.getKey(), e.getValue());
            }
        }
        // The age follows the birthday (yyyyMMdd), in whole years up to today.
        if (p.getOrDefault("birthday", "").matches("\\d{8}")) {
            java.time.LocalDate born = java.time.LocalDate.parse(p.get("birthday"), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            me.put("age", java.time.Period.between(born, java.time.LocalDate.now()).getYears());
        }
        return ok();
    }

    static final String COMMON = ",p,v,c,vs,n,token,uid,phone,coins,money,charm,fav,staff,inviter,visitors,history,"
            + "last_active_time,live_level,wealth_level,";

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer().start();
        System.out.println("[api] " + server.domain() + "  mqtt ssl://127.0.0.1:" + server.broker().port());
        Thread.currentThread().join();
    }
}
