/*
 * Opens a trade page for a URL through the Alibaba Baichuan trade SDK from an activity. A null or
 * empty URL shows a toast and returns early. The SDK result only goes to LogUtils, and nothing
 * comes back to the caller.
 */
package com.torvovex.helper.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public class AlibcTradeHelper {

    public static void showAlibcTrade(Activity activity, String url) {
        // TextUtils.isEmpty covers both null and empty, so the SDK is never called without a URL.
        if (TextUtils.isEmpty(url)) {
            // The toast reads that the url is empty, and it uses the application context of the
            // given activity.
            Toast.makeText(activity.getApplicationContext(), "url为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Opens natively, with the client type string set just below before the page object is
        // built.
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
        // 设置页面打开方式
        alibcShowParams.setClientType("taobao_scheme");
        AlibcPage alibcPage = new AlibcPage(url);
        // 打开页面
        AlibcTrade.show(activity,
                alibcPage,
                alibcShowParams,
                null,
                null,
                new AlibcTradeCallback() {
                    // Both callbacks only log, so success and failure are invisible to whoever
                    // called showAlibcTrade.
                    @Override
                    public void onTradeSuccess(final AlibcTradeResult tradeResult) {
                        // 交易成功回调对象
                        LogUtils.debug("电商SDK成功 ： " + tradeResult.toString());
                    }

                    @Override
                    public void onFailure(int code, final String msg) {
                        LogUtils.error("电商SDK出错,错误码=" + code + " / 错误消息=" + msg);
                    }
                });

    }
}
