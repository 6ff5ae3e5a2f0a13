package com.common.cliplib.network.http;

import org.xutils.http.RequestParams;

/**
 * 同步订单 request (TipViewController.COMMIT_ORDER): a copied order number and the signed-in
 * account (pref wechat_id); fields left unset are not sent.
 */
public class OrderAddParams extends RequestParams {
    private String account;
    private String ordernum;

    public OrderAddParams(String uri) {
        super(uri);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }
}
