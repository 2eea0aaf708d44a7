/*
 * Generic holder for a page of T, stored by reference; null until set, so check before iterating.
 */
package com.sobot.telemarketing.model;

import java.util.List;

/**
 * 分页接口的 data：{pageData: [...]}。
 */
public class SobotTMPageEntity<T> {
    private List<T> pageData;

    public List<T> getPageData() {
        return pageData;
    }

    public void setPageData(List<T> pageData) {
        this.pageData = pageData;
    }
}
