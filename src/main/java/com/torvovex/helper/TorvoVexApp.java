/*
 * Sets up the process at start. It initialises the HTTP library, global context, helper agents,
 * sharing and trade SDKs, and JPush with tags and an alias. It then resets two tab-click
 * preferences, starts loading ads and requests a commission config whose audit flag sets isAudit.
 * getResources is overridden to force the default font scale. The static fields instance, isAudit
 * and adMap expose shared state to the rest of the app.
 */
package com.torvovex.helper;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.accessib.coupon.lib.AccessAgent;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.app.miaoquanmao.R;
import com.client.statistics.ClientStatAgent;
import com.common.cliplib.ClipAgent;
import com.common.cliplib.network.http.GetGoldConfigParams;
import com.common.cliplib.network.http.GoldConfigResponse;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.ChannelUtil;
import com.common.cliplib.util.NetWork;
import com.common.cliplib.util.TipViewController;
import com.common.cliplib.util.UserUtil;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.url.coupon.lib01.MainAgent;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.network.data.AdModel;
import com.torvovex.helper.utils.AdLoader;
import com.torvovex.helper.utils.AppGlobal;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.PrefsUtils;
import com.torvovex.helper.utils.TorchFrame;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.XposedUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.xutils.x;

/**
 * Description Application
 */
@SuppressWarnings("ALL")
public class TorvoVexApp extends Application {
    /**
     * This is assigned inside initAlibcTrade rather than at the start of onCreate. Code running
     * before that call sees null.
     */
    public static TorvoVexApp instance = null;
    /**
     * Stays false until a successful config response reports audit 1. A failed request leaves it
     * false.
     */
    public static boolean isAudit = false; // 是否提审核服请求

    /**
     * TreeMap keeps the integer keys in ascending order.
     */
    public static Map<Integer, List<AdModel>> adMap = new TreeMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must precede loadCommissionConfig, which uses x.http().
        x.Ext.init(this);
        LogUtils.isDebug = false;
        AppGlobal.setAppContext(this);
        ClipAgent.init(this);

        // MainAgent is initialised only when XposedUtil reports support.
        if (XposedUtil.isSupport()) {
            MainAgent.init(this);
        }

        ClientStatAgent.setLogDebug(BuildConfig.DEBUG);
        ClipAgent.setDebug(BuildConfig.DEBUG);
        AccessAgent.setDebug(BuildConfig.DEBUG);
        // Raw list of Pair entries, each pairing an activity class with an int, passed to
        // AccessAgent.init.
        List backHomes = new ArrayList<>();
        Pair<Class<?>, Integer> item1 = new Pair<>(MainActivity.class, 3);
        Pair<Class<?>, Integer> item2 = new Pair<>(MainActivity.class, 3);
        backHomes.add(item1);
        backHomes.add(item2);
        AccessAgent.init(this, backHomes);
        ClipAgent.setTorchFrame(TorchFrame.getInstance());

        initSocialSdk(BuildConfig.DEBUG);
        initAlibcTrade(this);

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        // 设置tag
        String packageName = NetTools.getPackageName(this);
        String netOperator = NetWork.getNetOperator(this);
        Set<String> tags = new HashSet<>();
        // Dots become underscores, so a.b.c is tagged a_b_c.
        tags.add(packageName.replace(".", "_"));
        tags.add(netOperator);
        // Tags and alias both use sequence number 1.
        JPushInterface.setTags(this, 1, tags);

        String unionid = UserUtil.getInstance(TorvoVexApp.this).getUnionId();// 使用unionID生成alias
        if (!TextUtils.isEmpty(unionid)) {
            // The alias is the decimal String.hashCode of the unionid, so "ab" gives 3105. The
            // result can be negative.
            JPushInterface.setAlias(this, 1, "" + unionid.hashCode()); // alias 取 unionID 的 hash
        }

        // Both flags are reset to false on every process start.
        PrefsUtils.put("is_eleven_tab_click", false);
        PrefsUtils.put("is_choiceness_tab_click", false);
        AdLoader.loadAds(this);
        loadCommissionConfig();
        TipViewController.getInstance().setDomain("http://coupon-api.example/api.php");
    }

    /**
     * Posts the channel to the config endpoint asynchronously. The outcome only affects isAudit
     * and the TipViewController config.
     */
    private void loadCommissionConfig() {
        GetGoldConfigParams params = new GetGoldConfigParams(
                "http://coupon-api.example/api.php/Config/info");
        params.setChannel(ChannelUtil.getChannel());
        x.http().post(params, new SimpleCallback<GoldConfigResponse>() {
            @Override
            public void onSuccess(GoldConfigResponse result) {
                LogUtils.info("loadCommissionConfig onSuccess result: "
                        + AppGlobal.getGson().toJson(result));
                // The commission config is passed on even when data is null, as long as state is
                // true.
                if (result != null && result.isState()) {
                    if (result.getData() != null) {
                        isAudit = result.getData().getAudit() == 1;
                    }
                    TipViewController.getInstance().setCommissionConfig(
                            result.getData());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged, and isAudit keeps its previous value.
                LogUtils.info("loadCommissionConfig onError: " + ex);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // For a non-default scale, getResources is called first so its reset applies before the
        // superclass handles the change.
        if (newConfig.fontScale != 1)// 非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        // Runs on every call. When fontScale is anything but 1, say 1.3, the configuration is
        // replaced with a fresh default one, so text ignores the system font-size setting.
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1) {// 非默认值
            Configuration configuration = new Configuration();
            configuration.setToDefaults();// 设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * 初始化分享SDK
     *
     * @param isDebug 是否打印SDK的调试日志
     */
    private void initSocialSdk(boolean isDebug) {
        // 设置各个平台的appid和appkey
        String WECHAT_ID = getString(R.string.WECHAT_ID);
        String WECHAT_SECRET = getString(R.string.WECHAT_SECRET);
        String QQ_ID = getString(R.string.QQ_ID);
        String QQ_KEY = getString(R.string.QQ_KEY);
        // Each platform is registered only when both its id and its secret resources are
        // non-empty.
        if (!TextUtils.isEmpty(WECHAT_ID) && !TextUtils.isEmpty(WECHAT_SECRET)) {
            PlatformConfig.setWeixin(WECHAT_ID, WECHAT_SECRET);
        }
        if (!TextUtils.isEmpty(QQ_ID) && !TextUtils.isEmpty(QQ_KEY)) {
            PlatformConfig.setQQZone(QQ_ID, QQ_KEY);
        }
        Config.DEBUG = isDebug;
        UMShareAPI.get(this);
    }

    /**
     * 初始化阿里百川电商sdk
     *
     * @param application
     */
    private void initAlibcTrade(Application application) {
        instance = (TorvoVexApp) application;
        // Initialisation is asynchronous. The result is only logged, and onCreate does not wait
        // for it.
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                LogUtils.info("初始化成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.error("初始化失败,错误码=" + code + " / 错误消息=" + msg);
            }
        });
    }
}
