/*
 * Stand-in for the app's API server, which can't be had here: a small HTTP/1.1 server (plain
 * sockets, since the app sends raw '|' in its query strings) on 127.0.0.1 with a free port, beside an MQTT broker (Broker, the real
 * moquette broker). It answers in the app's JSON ({"status":"ok",...} or status/err_code/err_msg),
 * from the seed data in seed.json and from the request's own parameters, and keeps what requests
 * change for later reads. The app is pointed at it by the domain setting that HttpDns reads.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiServer {
    /** The system property that HttpDns reads for the API domain. */
    public static final String DOMAIN_PROPERTY = "chat.domain";

    public interface Handler {
        JSONObject handle(Map<String, String> params, JSONObject me) throws Exception;
    }

    final JSONObject seed;
    final Map<Long, JSONObject> users = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    final Map<String, Handler> routes = new LinkedHashMap<>();
    final SecureRandom random = new SecureRandom();
    private ServerSocket http;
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
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                if (h.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(h.substring(15).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            JSONObject reply;
            try {
                String target = requestLine.split(" ")[1];
                int q = target.indexOf('?');
                Map<String, String> params = parse(q < 0 ? "" : target.substring(q + 1));
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
                String path = (q < 0 ? target : target.substring(0, q)).replaceAll("^/+", "");
                Handler handler = routes.get(path);
                if (handler == null) {
                    reply = error("not_found", "unknown api " + path);
                } else {
                    synchronized (this) {
                        reply = handler.handle(params, me(params));
                    }
                }
            } catch (Exception e) {
                reply = error("server_error", String.valueOf(e));
            }
            byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                    + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            os.write(out);
            os.flush();
        } catch (IOException e) {
            // the client went away
        }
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

    /** The signed-in user of a request: its _uid and token must match. */
    JSONObject me(Map<String, String> params) {
        String uid = params.get("_uid");
        if (uid == null || !uid.matches("\\d+")) {
            return null;
        }
        JSONObject u = users.get(Long.parseLong(uid));
        return u != null && u.getString("token").equals(params.get("token")) ? u : null;
    }

    static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("status", "ok");
        return o;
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
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("[api] SMS code for " + phone + ": " + code);
        return ok();
    }

    /** user/login with type=phone: the code that user/sms made; a new phone becomes a new user. */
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

    /** user/info?infos=a|b|c: one key per requested name, from the user, the state or the seed. */
    JSONObject info(Map<String, String> p, JSONObject me) {
        JSONObject reply = ok();
        JSONObject who = me;
        if (p.containsKey("uid") && p.get("uid").matches("\\d+")) {
            who = users.get(Long.parseLong(p.get("uid")));
        }
        JSONObject seedInfo = seed.getJSONObject("info");
        for (String name : p.getOrDefault("infos", "").split("\\|")) {
            if (name.isEmpty()) {
                continue;
            }
            Object value = computed(name, p, me);
            if (value == null && who != null && who.containsKey(name)) {
                value = who.get(name);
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

    Object computed(String name, Map<String, String> p, JSONObject me) {
        switch (name) {
            case "domain":
            case "file_domain":
                return domain();
            case "chat_server_data": {
                JSONObject data = new JSONObject(true);
                data.put("server", "127.0.0.1:" + broker.port());
                long uid = me == null ? 0 : me.getLongValue("uid");
                data.put("client_id", "android_" + uid + "_" + Long.toHexString(random.nextLong()));
                data.put("user", String.valueOf(uid));
                data.put("password", me == null ? "" : me.getString("token"));
                JSONArray topics = new JSONArray();
                topics.add("user/" + uid);
                data.put("topic", topics);
                return data;
            }
            default:
                return null;
        }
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
        return ok();
    }

    static final String COMMON = ",p,v,c,vs,n,token,uid,phone,coins,money,";

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer().start();
        System.out.println("[api] " + server.domain() + "  mqtt tcp://127.0.0.1:" + server.broker().port());
        Thread.currentThread().join();
    }
}
