// Stand-in for xUtils 3 (org.xutils): ParamsBuilder (3.3.x shape), written from the app's callers.
package org.xutils.http.app;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

import javax.net.ssl.SSLSocketFactory;

public interface ParamsBuilder {

    /** Called only when the params class carries @HttpRequest. */
    String buildUri(RequestParams params, HttpRequest httpRequest) throws Throwable;

    String buildCacheKey(RequestParams params, String[] cacheKeys);

    void buildParams(RequestParams params) throws Throwable;

    void buildSign(RequestParams params, String[] signs) throws Throwable;

    SSLSocketFactory getSSLSocketFactory() throws Throwable;
}
