package com.sobot.callbase.api;

/**
 * 电销服务地址；默认值同 MyApplication 设置的地址，SobotTMApi.setHost 可覆盖。
 * Call-centre addresses. The defaults are the ones MyApplication sets; SobotTMApi.setHost
 * overrides them.
 */
public class SobotCallBaseUrl {
    private static String callApiHost = "https://api-c.soboten.com/";
    private static String openApiHost = "https://api-c.soboten.com/text";
    private static String stompSocketUri = "wss://api-c.soboten.com/v6.0.0/webmsg/cc-webmsg";
    private static String janusSocketUri = "wss://rtc.sobot.cc";
    private static String sipProxy = "sip:192.168.30.68:5060";

    /**
     * Callers append "callservice/…" without a leading slash, so the host always ends in "/".
     */
    public static String getCallApiHost() {
        return withSlash(callApiHost);
    }

    public static void setCallApiHost(String host) {
        callApiHost = host;
    }

    /**
     * Ends in "/": SobotTMImplService appends "basic-config-service/…" without a slash (a "//"
     * from callers that add one is harmless).
     */
    public static String getOpenApiHost() {
        return withSlash(openApiHost);
    }

    public static void setOpenApiHost(String host) {
        openApiHost = host;
    }

    public static String getStompSocketUri() {
        return stompSocketUri;
    }

    public static void setStompSocketUri(String uri) {
        stompSocketUri = uri;
    }

    public static String getJanusSocketUri() {
        return janusSocketUri;
    }

    public static void setJanusSocketUri(String uri) {
        janusSocketUri = uri;
    }

    public static String getSipProxy() {
        return sipProxy;
    }

    public static void setSipProxy(String proxy) {
        sipProxy = proxy;
    }

    private static String withSlash(String host) {
        return host == null || host.endsWith("/") ? host : host + "/";
    }
}
