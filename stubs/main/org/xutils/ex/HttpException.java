// Stand-in for xUtils 3 (org.xutils): HttpException (a non-2xx answer), written from the app's callers.
package org.xutils.ex;

import java.io.IOException;

public class HttpException extends IOException {

    private final int code;
    private String result;

    public HttpException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The body of the error answer. */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "HttpException{code=" + code + ", msg=" + getMessage() + ", result=" + result + "}";
    }
}
