/*
 * Builds the Order/getuserorder request on top of RbCommonParams. The fields are boxed Integer
 * rather than int, so any field never set stays null and is left out of the request.
 */
package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonParams;

/**
 * Order/getuserorder 的请求参数。字段为 null 时不发送。
 */
public class OrderListParams extends RbCommonParams {
    private Integer ordertype; //订单类型
    private Integer page; //页码，从 1 开始
    private Integer ordertime; //时间范围：1 今天、2 昨天、7 近7天
    private String account; //用户账号（pref wechat_id）
    private String platform;

    public OrderListParams(String uri) {
        super(uri);
    }

    /**
     * Auto-boxing turns the int into a non-null Integer, so once any setter is called, that field
     * is always sent.
     */
    public void setOrdertype(int ordertype) {
        this.ordertype = ordertype;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setOrdertime(int ordertime) {
        this.ordertime = ordertime;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
