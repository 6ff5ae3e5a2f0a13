package com.common.cliplib.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * Base of the rebate replies; subclasses add their data field.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class RbCommonResponse {
    private boolean state;

    public boolean isState() {
        return state;
    }
}
