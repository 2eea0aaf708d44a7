/*
 * A mutable bean that holds one manually set server-address record as six Strings, each with a
 * getter and a setter. HostManager maps every field to a table column of the same name.
 */
package com.sobot.common.login.model;

/**
 * 手动设置的域名信息
 */
public class HostModel {
    /**
     * Any field may be null. HostManager puts a null straight into ContentValues, which stores SQL
     * NULL, and getString reads it back as null.
     */
    private String host;
    private String hostDesc;
    private String janussipProxy;
    private String openApiHost;
    private String stompSocket;
    private String janusSocket;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHostDesc() {
        return hostDesc;
    }

    public void setHostDesc(String hostDesc) {
        this.hostDesc = hostDesc;
    }

    public String getJanussipProxy() {
        return janussipProxy;
    }

    public void setJanussipProxy(String janussipProxy) {
        this.janussipProxy = janussipProxy;
    }

    public String getOpenApiHost() {
        return openApiHost;
    }

    public void setOpenApiHost(String openApiHost) {
        this.openApiHost = openApiHost;
    }

    public String getStompSocket() {
        return stompSocket;
    }

    public void setStompSocket(String stompSocket) {
        this.stompSocket = stompSocket;
    }

    public String getJanusSocket() {
        return janusSocket;
    }

    public void setJanusSocket(String janusSocket) {
        this.janusSocket = janusSocket;
    }
}
