package com.torvovex.helper.network.data;

/**
 * 首页分类格子：名称、分类 id、图标
 */
public class AllTypeBean {

    private String name;
    private int id;
    private int drawableRes;

    public AllTypeBean(String name, int id, int drawableRes) {
        this.name = name;
        this.id = id;
        this.drawableRes = drawableRes;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getDrawableRes() {
        return drawableRes;
    }
}
