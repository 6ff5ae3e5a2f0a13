package com.torvovex.helper.network.data;

import java.io.Serializable;

/**
 * 广告，随 Intent 传给 AdDialogActivity，所以可序列化
 */
public class AdModel implements Serializable {

    private String id;
    /**
     * 广告图片地址
     */
    private String image;
    /**
     * 点击打开的链接
     */
    private String url;
    /**
     * 链接是否为淘宝页面（是则用淘宝打开）
     */
    private boolean istaobao;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public boolean isTaobao() {
        return istaobao;
    }
}
