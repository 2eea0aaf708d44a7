/*
 * Plain mutable holder for two HTTP API hosts, two socket URIs and a SIP proxy address; the
 * setters store values without checks and every field stays null until set, so readers must treat
 * null as not configured.
 */
package com.sobot.telemarketing.model;

/**
 * 电销 SDK 的服务地址配置（SobotTMApi.setHost / SobotTMOpenApi.initWithConfig），空值的项不覆盖已有地址。
 */
public class SobotTMConfigEntity {
    private String callApiHost;
    private String openApiHost;
    /**
     * Socket endpoints are held as URI strings separately from the HTTP hosts; nothing here
     * derives one from another.
     */
    private String stompSocketUri;
    private String janusSocketUri;
    private String sipProxy;

    public String getCallApiHost() {
        return callApiHost;
    }

    public void setCallApiHost(String callApiHost) {
        this.callApiHost = callApiHost;
    }

    public String getOpenApiHost() {
        return openApiHost;
    }

    public void setOpenApiHost(String openApiHost) {
        this.openApiHost = openApiHost;
    }

    public String getStompSocketUri() {
        return stompSocketUri;
    }

    public void setStompSocketUri(String stompSocketUri) {
        this.stompSocketUri = stompSocketUri;
    }

    public String getJanusSocketUri() {
        return janusSocketUri;
    }

    public void setJanusSocketUri(String janusSocketUri) {
        this.janusSocketUri = janusSocketUri;
    }

    public String getSipProxy() {
        return sipProxy;
    }

    public void setSipProxy(String sipProxy) {
        this.sipProxy = sipProxy;
    }
}
