/*
 * Serializable holder for the query settings of one coupon list page: source type, category,
 * action string, tab title and discount state. Each constructor sets type plus a subset of the
 * rest. Unset ints stay 0, act and tabName stay null, and dstate keeps its default of 1 unless the
 * three-int constructor replaces it.
 */
package com.torvovex.helper.network.data;

import java.io.Serializable;

public class CouponListModel implements Serializable{

    /**
     * 折扣类型
     */
    private int dstate = 1;
    private String act;
    private int type;//优券来源类型

    /**
     * 页面tab标题
     */
    private String tabName;

    private int cat;//优券来源分类

    public int getDstate() {
        return dstate;
    }

    public void setDstate(int dstate) {
        this.dstate = dstate;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getCat() {
        return cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CouponListModel(int type) {
        this.type = type;
    }

    public CouponListModel(int type, int category) {
        this.type = type;
        this.cat = category;
    }


    public CouponListModel(int type, int category, int dstate) {
        this.type = type;
        this.cat = category;
        this.dstate = dstate;
    }

    /**
     * Constructors taking act leave cat at 0 unless the three-argument form is used.
     */
    public CouponListModel(int type, String act) {
        this.type = type;
        this.act = act;
    }

    public CouponListModel(int type, String act, int category) {
        this.type = type;
        this.act = act;
        this.cat = category;
    }
}
