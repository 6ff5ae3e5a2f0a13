/*
 * Request parameters for the coupon list and coupon search. Each field is set only through its
 * setter. page and dstate are boxed Integers so that an unset value remains null rather than 0.
 */
package com.torvovex.helper.network.http;

import org.xutils.http.RequestParams;

/**
 * 优惠券列表 / 搜索参数，未设置的字段不发送
 */
public class CouponParams extends RequestParams {

    private String channel;
    private Integer page;
    /**
     * 折扣类型
     */
    private Integer dstate;
    private String keyword;

    public CouponParams(String uri) {
        super(uri);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setDstate(int dstate) {
        this.dstate = dstate;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
