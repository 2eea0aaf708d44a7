/*
 * Carries a single int type, exposed read-only through getType.
 */
package com.sobot.common.model;

/**
 * 自定义字段（queryFieldInfoList 接口的 items）
 */
public class SobotCusFieldEntity {
    private int type;

    public int getType() {
        return type;
    }
}
