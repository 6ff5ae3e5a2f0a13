package com.common.cliplib.network.http;

import com.common.cliplib.network.data.CommissionConfig;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class GoldConfigResponse extends CommonResponse {
    private CommissionConfig data;

    public CommissionConfig getData() {
        return data;
    }
}
