/*
 * Generic holder for a list of T, stored by reference and null until set.
 */
package com.sobot.telemarketing.model;

import java.util.List;

/**
 * 列表接口的 data：{list: [...]}。
 */
public class SobotTMMainEntity<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
