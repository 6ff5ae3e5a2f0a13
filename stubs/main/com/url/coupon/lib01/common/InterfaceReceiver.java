// Stand-in for the maker's Xposed-module bridge library (com.url.coupon.lib01): not served by any
// registry; written from this app's calls, only the members it calls. Receives the module's reply
// to a config request.
package com.url.coupon.lib01.common;

import java.util.Map;

public abstract class InterfaceReceiver {

    public InterfaceReceiver() {
    }

    /**
     * @param config keys "<pkg>@auto_open" and "<pkg>@xposed_open"; null means no reply
     */
    protected abstract void onCallBackConfig(Map<String, Boolean> config);

    /** Hands a reply (or null for none) to onCallBackConfig; used by ConfigUtil. */
    public final void deliver(Map<String, Boolean> config) {
        onCallBackConfig(config);
    }
}
