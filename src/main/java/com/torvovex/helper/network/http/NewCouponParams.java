/*
 * Request parameters for the activity coupon list. page is boxed so it stays null until set.
 */
package com.torvovex.helper.network.http;

import org.xutils.http.RequestParams;

/**
 * 活动券列表（Promo/index）参数：act 活动，q 关键字，未设置的字段不发送
 */
public class NewCouponParams extends RequestParams {

    private String act;
    private Integer page;
    private String q;

    public NewCouponParams(String uri) {
        super(uri);
    }

    public void setAct(String act) {
        this.act = act;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setQ(String q) {
        this.q = q;
    }
}
