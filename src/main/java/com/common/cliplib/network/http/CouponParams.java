package com.common.cliplib.network.http;

import com.torvovex.helper.network.http.EncryptCommonParamsBuilder;

import org.xutils.http.RequestParams;

/**
 * Coupon conversion request: url (an item page) or coupon (口令 / 券链接), plus what
 * ChannelUtil.addChannel adds. Sent RSA-encrypted with the plug-in's public key (EncryptCommonParamsBuilder).
 */
public class CouponParams extends RequestParams {
    private String url;
    private String coupon;

    public CouponParams(String uri, String pubKey) {
        super(uri, new EncryptCommonParamsBuilder(pubKey), null, null);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }
}
