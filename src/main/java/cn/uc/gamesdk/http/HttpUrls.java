/*
 * Works out the base URLs that SDK requests are posted to. Release constants are used unless
 * GameConfig.debugMode is set. In debug mode, a domain given to setDomain takes priority over the
 * built-in test domain. getHostUrlForScope first checks per-scope overrides in scopeUrls and only
 * then falls back to those defaults. getHostUrlForService maps a service name to a scope using the
 * text before its first dot. The message URL is held separately and only changes through
 * setMsgUrl.
 */
package cn.uc.gamesdk.http;

import cn.uc.gamesdk.app.GameConfig;
import cn.uc.gamesdk.util.StringUtil;

import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络访问地址工具类
 */
public class HttpUrls {

    public static final String DOT = ".";

    private static final String RELEASE_SI_URL = "http://sdk.game.example/cs/data/si/";
    private static final String RELEASE_HOST_URL = "http://sdk.game.example/cs/data/host";
    private static final String HTTP_PREFIX = "http://";
    private static final String SI_PATH = "/cs/data/si/";
    private static final String HOST_PATH = "/cs/data/host/";

    private static final String TEST_DOMAIN = "sdk.test4.game.example";
    private static final String TEST_SI_URL = HTTP_PREFIX + TEST_DOMAIN + SI_PATH;
    private static final String TEST_HOST_URL = HTTP_PREFIX + TEST_DOMAIN + HOST_PATH;

    public static final String PROXY_SCOPE = "proxy";
    public static final String UPDATE_SCOPE = "update";

    /**
     * Per-scope overrides, checked before any debug or release default. ConcurrentHashMap rejects
     * null keys and values, so putScopeUrl with a null argument throws NullPointerException.
     */
    public static ConcurrentHashMap<String, String> scopeUrls = new ConcurrentHashMap<String, String>();

    /**
     * These stay null until setDomain receives a non-empty domain, and they are read only in debug
     * mode.
     */
    private static String customSiBase = null;
    private static String customHostBase = null;
    private static String msgBaseUrl = "http://sdk.game.example/cs/msg/";

    public static String getSiUrl() {
        String url = HttpUrls.RELEASE_SI_URL;
        if (GameConfig.debugMode) {
            if (StringUtil.isEmpty(customSiBase)) {
                url = HttpUrls.TEST_SI_URL;
            } else {
                url = customSiBase;
            }
        }
        return url;
    }

    public static String getHostUrl() {
        String url = HttpUrls.RELEASE_HOST_URL;
        if (GameConfig.debugMode) {
            if (StringUtil.isEmpty(customHostBase)) {
                url = HttpUrls.TEST_HOST_URL;
            } else {
                url = customHostBase;
            }
        }
        return url;
    }

    public static void setDomain(String config) {
        if (!StringUtil.isEmpty(config)) {
            customSiBase = HttpUrls.HTTP_PREFIX + config + HttpUrls.SI_PATH;
            customHostBase = HttpUrls.HTTP_PREFIX + config + HttpUrls.HOST_PATH;
        }
    }

    /**
     * Lookup order is scope override, then the custom debug host, then the test host, then the
     * release host. An empty override counts as absent, so the result is never empty. A null scope
     * makes ConcurrentHashMap.get throw.
     */
    public static String getHostUrlForScope(String scope) {
        String url = scopeUrls.get(scope);
        if (StringUtil.isEmpty(url)) {
            if (GameConfig.debugMode) {
                if (StringUtil.isNotEmpty(customHostBase)) {
                    url = HttpUrls.customHostBase;
                } else {
                    url = HttpUrls.TEST_HOST_URL;
                }
            } else {
                url = HttpUrls.RELEASE_HOST_URL;
            }
        }
        return url;
    }

    public synchronized static void putScopeUrl(String scope, String url) {
        scopeUrls.put(scope, url);

    }

    /**
     * "proxy.login" maps to scope "proxy", "update" maps to itself, and ".x" maps to scope "". A
     * null or empty service returns null without any lookup.
     */
    public static String getHostUrlForService(String service) {
        String baseUrl = null;
        if (service != null && service.length() > 0) {
            // the scope is the part of the service name before the first dot, or the whole name
            int dotIndex = service.indexOf(DOT);
            String scope = dotIndex < 0 ? service : service.substring(0, dotIndex);

            baseUrl = getHostUrlForScope(scope);
        }
        return baseUrl;
    }

    public static String getHostOrigin() {
        String originUrl = getHostUrl();
        try {
            URL url = new URL(originUrl);
            originUrl = HTTP_PREFIX + url.getAuthority();
        } catch (Exception e) {
            originUrl = "";
            e.printStackTrace();
        }
        return originUrl;
    }

    public static String getMsgUrl() {
        return msgBaseUrl;
    }

    public static void setMsgUrl(String msgUrl) {
        msgBaseUrl = msgUrl;
    }

    public static void clearScopeUrls() {
        scopeUrls.clear();

    }

}
