/*
 * Base of encrypted replies. Subclasses such as AdResponse add their own data field. When success
 * is false, msg carries the server's text.
 */
package com.torvovex.helper.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * 加密接口的回复，JsonRespParser 先解密再解析
 */
@HttpResponse(parser = JsonRespParser.class)
public class EncryptCommonResponse {

    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
