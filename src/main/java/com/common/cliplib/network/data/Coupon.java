package com.common.cliplib.network.data;

import java.io.Serializable;

/**
 * A converted coupon, the data of CouponResponse.
 */
public class Coupon implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 商品id */
    private String itemId;
    /** 转换后的口令 */
    private String newcoupon;
    /** 转换后的长链接 (opened in the target app) */
    private String longurl;
    /** 转换后的短链接 */
    private String newurl;
    private String title;
    /** 佣金 */
    private float commission;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getNewcoupon() {
        return newcoupon;
    }

    public String getLongurl() {
        return longurl;
    }

    public String getNewurl() {
        return newurl;
    }

    public String getTitle() {
        return title;
    }

    public float getCommission() {
        return commission;
    }
}
