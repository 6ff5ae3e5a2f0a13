// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan): not served by any registry;
// only the members this app calls. show() opens the page's url with ACTION_VIEW, in the shopping
// app when it is installed and the open type is Native. A trade is never reported paid.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;

import java.util.Map;

public class AlibcTrade {

    private static final String TAOBAO_PACKAGE = "com.taobao.taobao";

    /**
     * @param taokeParams not read by this stand-in (the app passes null)
     * @param exParams    not read by this stand-in (the app passes null)
     */
    public static void show(Activity activity, AlibcPage page, AlibcShowParams showParams,
                            Object taokeParams, Map<String, String> exParams,
                            AlibcTradeCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getUrl()));
        // Otherwise any app that takes the url opens it, such as a browser; Baichuan instead shows
        // H5 pages in its own in-app web view.
        if (showParams.getOpenType() == OpenType.Native && isInstalled(activity, TAOBAO_PACKAGE)) {
            intent.setPackage(TAOBAO_PACKAGE);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onFailure(-1, "无法打开页面: " + e.getMessage());
            }
        }
    }

    private static boolean isInstalled(Activity activity, String pkg) {
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
