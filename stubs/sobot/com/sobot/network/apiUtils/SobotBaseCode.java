// Stand-in for an outside library (the call-centre SDK's network module, not served by any
// registry): only the members the project calls, written from those callers.
package com.sobot.network.apiUtils;

import java.io.Serializable;

/**
 * JSON envelope {"code": "...", "data": {...}} of the SDK's online-service APIs.
 */
public class SobotBaseCode<T> implements Serializable {

    private String code;
    private T data;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
