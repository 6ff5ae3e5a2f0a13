/*
 * Plain JSON reply for a coupon page. Callers check isState before trusting data. total counts
 * items across all pages, not the size of this page's list. data may be null when the server omits
 * it.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.JsonResponseParser;
import com.torvovex.helper.network.data.CouponModel;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

/**
 * 优惠券列表回复（明文 JSON）
 */
@HttpResponse(parser = JsonResponseParser.class)
public class CouponResponse {

    private boolean state;
    /**
     * 总条数，用来计算页数
     */
    private int total;
    private List<CouponModel> data;

    public boolean isState() {
        return state;
    }

    public int getTotal() {
        return total;
    }

    public List<CouponModel> getData() {
        return data;
    }
}
