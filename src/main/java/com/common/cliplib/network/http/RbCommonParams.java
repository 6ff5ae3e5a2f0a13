package com.common.cliplib.network.http;

import org.xutils.http.RequestParams;

/**
 * Base of the rebate requests: plain form parameters, one per field of the subclass.
 */
public class RbCommonParams extends RequestParams {

    public RbCommonParams(String uri) {
        super(uri);
    }
}
