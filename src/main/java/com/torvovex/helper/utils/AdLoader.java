/*
 * Fetches the ad list once and republishes it in the shared static map TorvoVexApp.adMap, keyed by
 * slot. The map is replaced wholesale only on a good reply, so a slot missing from a later reply
 * disappears, while a failed or empty reply leaves earlier ads in place.
 */
package com.torvovex.helper.utils;

import android.content.Context;

import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.UserUtil;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.network.data.AdModel;
import com.torvovex.helper.network.http.AdResponse;
import com.torvovex.helper.network.http.AdStaticParams;

import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * 广告位加载：请求广告列表，按广告位放进 TorvoVexApp.adMap
 * （2 = 精选页首次点击弹窗，3 = 列表横幅）。
 * 与广告展示/点击上报（CouponListAdapter.notifyAdStatic）同一个加密接口，action 为 getAdwords。
 */
public class AdLoader {

    /**
     * Asynchronous: the call returns at once and adMap changes later on the callback.
     */
    public static void loadAds(Context context) {
        AdStaticParams params = new AdStaticParams("http://api.coupon-app.example/api.php");
        params.setAction("getAdwords");
        // The user id lets the server choose ads per user.
        params.setUid(UserUtil.getInstance(context).getUid());
        x.http().post(params, new SimpleCallback<AdResponse>() {

            @Override
            public void onSuccess(AdResponse result) {
                // 只有成功的回复才替换广告位，否则保留现有的
                if (result == null || !result.isSuccess() || result.getData() == null) {
                    LogUtils.info("loadAds no ads : " + (result == null ? null : result.getMsg()));
                    return;
                }
                // Clearing before filling means a slot the server stops sending also goes away.
                TorvoVexApp.adMap.clear();
                for (Map.Entry<Integer, List<AdModel>> entry : result.getData().entrySet()) {
                    // 空的广告位不放入，使用方直接取第一个广告
                    if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                        // Example: data {2:[a], 3:[]} leaves adMap holding only key 2, so a slot-3
                        // lookup finds nothing instead of an empty list.
                        TorvoVexApp.adMap.put(entry.getKey(), entry.getValue());
                    }
                }
                LogUtils.info("loadAds slots : " + TorvoVexApp.adMap.keySet());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or parse failures only log, so adMap keeps what it had.
                LogUtils.info("loadAds onError : " + ex);
            }
        });
    }
}
