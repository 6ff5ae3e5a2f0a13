/*
 * Plain holder for one activity-page category from EChoicenClassifyResponse.catList. It has
 * getters only, so the JSON parser sets the fields directly.
 */
package com.torvovex.helper.network.data;

/**
 * 活动页（9.9 / 20 元 / 特惠）的分类：k 为分类 id，v 为名称
 */
public class ChoicenClassifyModel {

    private String k;
    private String v;

    public String getK() {
        return k;
    }

    public String getV() {
        return v;
    }
}
