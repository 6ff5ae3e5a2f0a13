/*
 * One coupon item from CouponResponse.data. It has no setters, so the JSON parser fills the fields
 * directly. The coupon face value is kept as text while both prices are floats, so any arithmetic
 * on the coupon amount must parse it first.
 */
package com.torvovex.helper.network.data;

/**
 * 优惠券商品
 */
public class CouponModel {

    /**
     * 商品 id
     */
    private String id;
    private String title;
    /**
     * 商品图片，可能以 "//" 开头
     */
    private String pic;
    /**
     * 领券购买链接
     */
    private String longurl;
    /**
     * 券面额（元）
     */
    private String couponcount;
    /**
     * 券后价
     */
    private float price;
    /**
     * 原价
     */
    private float oldprice;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getLongurl() {
        return longurl;
    }

    public String getCouponcount() {
        return couponcount;
    }

    public float getPrice() {
        return price;
    }

    public float getOldprice() {
        return oldprice;
    }
}
