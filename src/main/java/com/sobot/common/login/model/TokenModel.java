/*
 * A read-only bean with no setters. getItem returns null when no item was filled, so check it
 * before calling getToken.
 */
package com.sobot.common.login.model;

/**
 * get_token 接口的返回：ret_code、ret_msg、item.token
 */
public class TokenModel {
    private String ret_code;
    private String ret_msg;
    private Item item;

    public String getRet_code() {
        return ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public Item getItem() {
        return item;
    }

    public static class Item {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
