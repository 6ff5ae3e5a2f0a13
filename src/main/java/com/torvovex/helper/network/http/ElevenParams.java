/*
 * Request parameters for one endpoint, built on RequestParams with a GetParamsBuilder so the
 * values go out unchanged. c starts with a fixed value, while uwx and a are supplied through the
 * setters.
 */
package com.torvovex.helper.network.http;

import org.xutils.http.RequestParams;
import org.xutils.http.app.ParamsBuilder;

public class ElevenParams extends RequestParams {

    // 字段名即请求参数名
    private String uwx;
    private String c="Eleven";
    private String a;


    public ElevenParams() {
        // Supplies the base URI and passes no signature or cache-key fields.
        this("http://m.service.example/api.php?", new GetParamsBuilder(), null, null);
    }

    public ElevenParams(String uri, ParamsBuilder builder, String[] signs, String[] cacheKeys) {
        super(uri, builder, signs, cacheKeys);
    }

    public String getUwx() {
        return uwx;
    }

    public void setUwx(String uwx) {
        this.uwx = uwx;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }
}
