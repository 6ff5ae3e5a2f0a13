/*
 * ParamsBuilder that leaves parameters untouched. The URI is the host from the HttpRequest
 * annotation. It adds no signature, produces no cache key and returns no SSL socket factory.
 * ElevenParams uses it in its default constructor.
 */
package com.torvovex.helper.network.http;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.ParamsBuilder;

public class GetParamsBuilder implements ParamsBuilder {

    /**
     * 名称:buildUri
     * 描述:建立uri
     *
     * @param params:        参数
     * @param httpRequest：  注解
     * @return url
     */
    @Override
    public String buildUri(RequestParams params, HttpRequest httpRequest) {
        return httpRequest.host();
    }

    @Override
    public String buildCacheKey(RequestParams params, String[] cacheKeyArray) {
        return null;
    }

    @Override
    public void buildParams(RequestParams params) {
    }

    @Override
    public void buildSign(RequestParams params, String[] signs) {

    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return null;
    }
}
