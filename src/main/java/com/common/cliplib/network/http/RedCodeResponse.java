package com.common.cliplib.network.http;

import com.common.cliplib.network.data.RedCode;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class RedCodeResponse extends CommonResponse {
    private RedCode data;

    public RedCode getData() {
        return data;
    }
}
