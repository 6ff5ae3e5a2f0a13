/*
 * Request parameters that add a code and a clientweixinnumber to the common parameters
 * RbCommonParams builds for the given uri; both stay null until their setters are called.
 */
package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonParams;

public class BindSuperiorParams extends RbCommonParams {
    private String clientweixinnumber;
    private String code;

    public String getClientweixinnumber() {
        return clientweixinnumber;
    }

    public void setClientweixinnumber(String clientweixinnumber) {
        this.clientweixinnumber = clientweixinnumber;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public BindSuperiorParams(String uri) {
        super(uri);
    }
}
