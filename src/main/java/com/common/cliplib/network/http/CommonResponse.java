package com.common.cliplib.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * Base of the plain JSON replies {"state": true, "msg": "ok", ...}.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class CommonResponse {
    private boolean state;
    private String msg;

    public boolean isState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }
}
