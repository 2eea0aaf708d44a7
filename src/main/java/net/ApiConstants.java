/*
 * Endpoint paths relative to the configured base; url() simply concatenates, which is why paths
 * carry no leading slash, and the base URL is re-read on every call.
 */
package net;

import config.AppConfig;

/**
 * Voxline 接口地址与令牌
 */
public class ApiConstants {
    /** getSipDomain 的结果，后续请求携带 */
    public static String accessToken = "";

    public static final String SIP_DOMAIN = "sip/domain";
    public static final String SIP_LOGIN = "sip/login";
    public static final String INBOUND_SERVERS = "sip/inbound";
    public static final String UPLOAD_LOG = "sip/log";

    public static String url(String path) {
        return AppConfig.getInstance().getBaseUrl() + path;
    }
}
