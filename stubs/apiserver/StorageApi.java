/*
 * Part of the stand-in for the app's API server (see ApiServer): the storage server that the app
 * uploads to with the Aliyun OSS SDK (task/AliOSS), which can't be reached here. A PUT is checked
 * against the signature that file/sign makes (OSS header signing: method, Content-MD5,
 * Content-Type, Date, the x-oss- headers and /bucket/object) and keeps the bytes under the object
 * name; file/check then reports the name as existing, and a GET of the name, on the API or the
 * file domain, returns the bytes. ApiServer points the app's storage endpoint setting at it.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class StorageApi implements Part {
    /** The system property that AliOSS reads for the storage endpoint. */
    static final String ENDPOINT_PROPERTY = "chat.oss_endpoint";
    /** The bucket that file/check hands out. */
    static final String BUCKET = "huakui";

    private final ApiServer s;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();

    StorageApi(ApiServer s) {
        this.s = s;
    }

    @Override
    public Object computed(String name, Map<String, String> p, JSONObject me, JSONObject who) {
        return null;
    }

    /** The bytes stored under an object name, or null. */
    byte[] object(String name) {
        return objects.get(name);
    }

    /** Answers a PUT, or a GET of a stored object; false leaves the request to the API. */
    boolean serve(String method, String path, Map<String, String> headers, byte[] body, OutputStream os)
            throws IOException {
        String name = URLDecoder.decode(path, "UTF-8");
        if ("GET".equals(method) && objects.containsKey(name)) {
            reply(os, "200 OK", types.getOrDefault(name, "application/octet-stream"), objects.get(name), "");
            return true;
        }
        if (!"PUT".equals(method)) {
            return false;
        }
        String auth = headers.getOrDefault("authorization", "");
        if (!auth.startsWith("OSS ") || !auth.substring(auth.lastIndexOf(':') + 1).equals(sign(method, headers, name))) {
            reply(os, "403 Forbidden", "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>"
                    + "SignatureDoesNotMatch</Code><Message>The request signature we calculated does not match the "
                    + "signature you provided.</Message></Error>").getBytes(StandardCharsets.UTF_8), "");
            return true;
        }
        objects.put(name, body);
        types.put(name, headers.getOrDefault("content-type", "application/octet-stream"));
        synchronized (s) {
            social().files.add(name);
        }
        reply(os, "200 OK", "text/plain", new byte[0], "ETag: \"" + md5(body) + "\"\r\n");
        return true;
    }

    /** The signature of a request by the key of file/sign. */
    private String sign(String method, Map<String, String> headers, String name) {
        StringBuilder content = new StringBuilder(method).append('\n');
        content.append(headers.getOrDefault("content-md5", "")).append('\n');
        content.append(headers.getOrDefault("content-type", "")).append('\n');
        content.append(headers.getOrDefault("date", "")).append('\n');
        for (Map.Entry<String, String> h : new TreeMap<>(headers).entrySet()) {
            if (h.getKey().startsWith("x-oss-")) {
                content.append(h.getKey()).append(':').append(h.getValue()).append('\n');
            }
        }
        content.append('/').append(BUCKET).append('/').append(name);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(social().ossSecret, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(content.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private SocialApi social() {
        for (Part part : s.parts) {
            if (part instanceof SocialApi) {
                return (SocialApi) part;
            }
        }
        throw new IllegalStateException("no SocialApi");
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(OutputStream os, String status, String type, byte[] body, String headers) throws IOException {
        os.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n"
                + headers + "Connection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        os.write(body);
        os.flush();
    }
}
