package com.common.cliplib.network.http;

import com.common.cliplib.network.data.Coupon;

import org.xutils.http.annotation.HttpResponse;

/**
 * Reply of the coupon conversion: msg "ok" with data, or "fail" / "waiting" (try again).
 */
@HttpResponse(parser = JsonResponseParser.class)
public class CouponResponse extends CommonResponse {
    private Coupon data;

    public Coupon getData() {
        return data;
    }
}
