package com.common.cliplib.network.http;

import org.xutils.common.Callback;

/**
 * A CommonCallback that needs only onSuccess (and, if wanted, onError).
 */
public abstract class SimpleCallback<T> implements Callback.CommonCallback<T> {

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
