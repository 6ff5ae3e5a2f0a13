// Stand-in for xUtils 3 (org.xutils): HttpManager (x.http()), written from the app's callers.
package org.xutils;

import org.xutils.common.Callback;
import org.xutils.http.HttpTask;
import org.xutils.http.RequestParams;

public final class HttpManager {

    HttpManager() {
    }

    /**
     * Returns void; xUtils returns a Callback.Cancelable.
     */
    public <T> void get(RequestParams params, Callback.CommonCallback<T> callback) {
        HttpTask.start("GET", params, callback);
    }

    public <T> void post(RequestParams params, Callback.CommonCallback<T> callback) {
        HttpTask.start("POST", params, callback);
    }
}
