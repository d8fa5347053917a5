package com.pelvonor.common.http;

import android.content.Context;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * Knows the API and asset domains and resolves their hosts. The default domains are a setting
 * read at start: the system properties "chat.domain" and "chat.file_domain" (full base URLs such
 * as "http://host:port/"); the file domain falls back to the API domain. The server's user/info
 * reply may later replace DOMAIN and FILE_DOMAIN.
 * <p>
 * With isSystemDns the system resolver is used for every host. Otherwise getApiIp/getAssetIp
 * resolve the TRUE_*_DOMAINS hosts into the address maps, and lookup answers those hosts from the
 * maps.
 */
public class HttpDns implements Dns {
    public static final String KEY_DOMAIN = "chat.domain";
    public static final String KEY_FILE_DOMAIN = "chat.file_domain";

    /** API base URL, e.g. "https://host/". Empty until known. */
    public static String DOMAIN = "";
    /** Asset (image, animation) base URL. Empty until known. */
    public static String FILE_DOMAIN = "";

    public static boolean isSystemDns = true;

    /** Hosts of the API domain: the first one and its backup. */
    public static String[] TRUE_API_DOMAINS = new String[]{"", ""};
    /** Hosts of the asset domain: the first one and its backup. */
    public static String[] TRUE_ASSET_DOMAINS = new String[]{"", ""};

    /** host -> resolved address, filled by getApiIp / getAssetIp. */
    public static Map<String, String> mApiAddrMap = new ConcurrentHashMap<>();
    public static Map<String, String> mAssetAddrMap = new ConcurrentHashMap<>();

    /** Time (ms) of the last API / asset resolution. */
    public static long apiTime = 0;
    public static long assetTime = 0;

    private static HttpDns mInstance;
    private boolean inited = false;

    private HttpDns() {
    }

    public static synchronized HttpDns getInstance() {
        if (mInstance == null) {
            mInstance = new HttpDns();
        }
        return mInstance;
    }

    public void init(Context context) {
        getDefaultDomain();
        inited = true;
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Sets DOMAIN and FILE_DOMAIN from the setting when they are still empty, and the host lists
     * from them.
     */
    public void getDefaultDomain() {
        String domain = normalize(System.getProperty(KEY_DOMAIN));
        String fileDomain = normalize(System.getProperty(KEY_FILE_DOMAIN));
        if (TextUtils.isEmpty(fileDomain)) {
            fileDomain = domain;
        }
        if (TextUtils.isEmpty(DOMAIN) && !TextUtils.isEmpty(domain)) {
            DOMAIN = domain;
        }
        if (TextUtils.isEmpty(FILE_DOMAIN) && !TextUtils.isEmpty(fileDomain)) {
            FILE_DOMAIN = fileDomain;
        }
        String apiHost = hostOf(DOMAIN);
        String assetHost = hostOf(FILE_DOMAIN);
        if (!TextUtils.isEmpty(apiHost)) {
            TRUE_API_DOMAINS = new String[]{apiHost, apiHost};
        }
        if (!TextUtils.isEmpty(assetHost)) {
            TRUE_ASSET_DOMAINS = new String[]{assetHost, assetHost};
        }
    }

    /**
     * Resolves the API hosts from index on, off the calling thread.
     */
    public void getApiIp(final int index) {
        apiTime = System.currentTimeMillis();
        resolve(TRUE_API_DOMAINS, index, mApiAddrMap);
    }

    public void getAssetIp(final int index) {
        assetTime = System.currentTimeMillis();
        resolve(TRUE_ASSET_DOMAINS, index, mAssetAddrMap);
    }

    private void resolve(final String[] hosts, final int index, final Map<String, String> map) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = Math.max(0, index); i < hosts.length; i++) {
                    String host = hosts[i];
                    if (TextUtils.isEmpty(host)) {
                        continue;
                    }
                    try {
                        map.put(host, InetAddress.getByName(host).getHostAddress());
                    } catch (Exception e) {
                        map.remove(host);
                    }
                }
            }
        }, "HttpDns").start();
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (!isSystemDns && hostname != null) {
            String ip = mApiAddrMap.get(hostname);
            if (TextUtils.isEmpty(ip)) {
                ip = mAssetAddrMap.get(hostname);
            }
            if (!TextUtils.isEmpty(ip)) {
                return Arrays.asList(InetAddress.getAllByName(ip));
            }
        }
        return Dns.SYSTEM.lookup(hostname);
    }

    private static String normalize(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    private static String hostOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            String host = URI.create(url).getHost();
            return host == null ? "" : host;
        } catch (Exception e) {
            return "";
        }
    }
}
