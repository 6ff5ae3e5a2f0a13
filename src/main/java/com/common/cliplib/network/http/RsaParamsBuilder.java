package com.common.cliplib.network.http;

import com.common.cliplib.util.ClipLog;
import com.common.cliplib.util.NetWork;
import com.common.cliplib.util.RsaUtil;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.ParamsBuilder;

/**
 * Sends the parameters as JSON, RSA-encrypted with the public key, in the body
 * data=&lt;url-encoded cipher text&gt;&amp;from=huang.
 */
public class RsaParamsBuilder implements ParamsBuilder {
    private final String pubKey;

    public RsaParamsBuilder(String pubKey) {
        this.pubKey = pubKey;
    }

    @Override
    public void buildParams(RequestParams params) {
        String json = params.toJSONString();
        ClipLog.log("requestParams", json);
        String encData = RsaUtil.encrypt(json, pubKey);
        params.clearParams();
        params.setBodyContent("data=" + NetWork.encode(encData) + "&from=" + "huang");
    }

    @Override
    public void buildSign(RequestParams params, String[] signs) {
    }

    @Override
    public String buildUri(RequestParams params, HttpRequest httpRequest) {
        return httpRequest.host();
    }

    @Override
    public String buildCacheKey(RequestParams params, String[] cacheKeyArray) {
        return null;
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return null;
    }
}
