/*
 * Hosts the bottom-tab fragment and runs app-wide startup work. onCreate stores the push
 * registration id, registers ActionReceiver so other screens can drive the tabs by broadcast,
 * attaches or reuses BottomNavFragment, syncs device info and starts the update check. Update
 * handling flows from checkAppUpdate to shouldUpdate to showUpdateDialog. That dialog installs a
 * cached apk whose MD5 matches, starts a download, or hands over to showMobileDataDialog when not
 * on Wi-Fi. The receiver registered in onCreate is released in onDestroy.
 */
package com.torvovex.helper.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.app.miaoquanmao.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppEnv;
import com.common.cliplib.util.ChannelUtil;
import com.common.cliplib.util.TipViewController;
import com.umeng.socialize.UMShareAPI;
import com.yn.rebate.activity.GetEnGoldDialogActivity;
import com.yn.rebate.activity.RedPackageActivity;
import com.yn.rebate.popup.PopupTimer;
import com.yn.rebate.network.data.UpdateModel;
import com.yn.rebate.network.http.UpdateParams;
import com.yn.rebate.network.http.UpdateResParams;
import com.yn.rebate.storage.UserInfoStore;
import com.yn.rebate.view.CommonDialog;
import com.torvovex.helper.fragment.BottomNavFragment;
import com.torvovex.helper.utils.DeviceUtils;
import com.torvovex.helper.utils.DownloadUtils;
import com.torvovex.helper.utils.FileHelper;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtils;
import com.torvovex.helper.utils.ShareHelper;
import com.torvovex.helper.utils.StatusBarUtils;

import java.io.File;

import org.xutils.x;

public class MainActivity extends PermissionActivity {
    /**
     * The same subfolder is used when downloading the apk and when looking for an already
     * downloaded one, so both paths must agree.
     */
    private final String appFolderName = "RebateCat"; // 存放下载apk的文件夹
    public static final int FLOAT_EXPLAIN_REQUEST_CODE = 200;

    //各个fragment页面间的通信广播
    public static final String ACTION_REFRESH_UI = "com.android.action.REFRESH_UI";
    /**
     * ManualGuideDialogActivity sends this action when a guide-mode dialog closes. The receiver
     * then scrolls the function tab.
     */
    public static final String ACTION_SHOW_TAOBAO_GUIDE = "com.android.action.SHOW_TAOBAO_GUIDE";
    public static final String ACTION_REFRESH_PERSON_FRG = "com.android.action.REFRESH_PERSON_FRG";
    public static final String ACTION_GO_TO_LOGIN = "com.android.action.GO_TO_LOGIN";

    /**
     * Public static, so it is shared by the whole process. It is set true in onCreate and in every
     * onResume, and false in onPause.
     */
    public static boolean isForeground = false;
    /**
     * Set true once showNoviceRedPackage has launched RedPackageActivity. Nothing in this class
     * resets it.
     */
    public static boolean noviceRedShown = false;

    private Handler handler = new Handler();
    private BottomNavFragment tabFragment;
    private ActionReceiver actionReceiver;

    private ShareHelper shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //get jpush id
        isForeground = true;
        PrefsUtils.put("jpush_id", JPushInterface.getRegistrationID(this));
        LogUtils.log("jpush_id " + JPushInterface.getRegistrationID(this));
        registerRefreshReceiver();
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(),
                true, R.color.color_ff004e);
        // A fresh fragment is built from the select_position extra, defaulting to 0, even on
        // recreation. The branch below swaps in the restored instance in that case.
        tabFragment = BottomNavFragment.newInstance(getIntent().getIntExtra("select_position", 0));
        // When the welcome flag is not yet set for this version, xposed_open is cleared and the
        // function tab is refreshed from a runnable posted 200 ms later, after onCreate has
        // returned. Otherwise the novice red packet check runs.
        if (!PrefsUtils.getBoolean(LoadingActivity.WELCOME_SHOWN_KEY, false)) {
            PrefsUtils.put("xposed_open", false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tabFragment != null) {
                        tabFragment.refreshFunctionTab();
                    }
                }
            }, 200);
        } else {
            showNoviceRedPackage();
        }
        // Adding again would put a second fragment into R.id.container. Looking the restored one
        // up keeps tabFragment pointing at the fragment actually on screen.
        if (savedInstanceState != null) { // 重建时沿用系统恢复的那个
            tabFragment = (BottomNavFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, tabFragment).commit();
        }
        TipViewController.getInstance().showView();

        initHelpers();

        shareHelper = new ShareHelper(this);
        checkAppUpdate();
    }

    /**
     * Posts this build's version name, channel and package name. A dialog follows only when the
     * response reports success, carries data and shouldUpdate agrees. Network errors are only
     * logged, and startup carries on.
     */
    private void checkAppUpdate() {
        UpdateParams params = new UpdateParams("http://api.example/api.php/Software/index");
        params.setVersion(getVersionName(this));
        params.setChannel(ChannelUtil.getChannel());
        params.setPkgname(getPackageName());
        x.http().post(params, new SimpleCallback<UpdateResParams>() {
            @Override
            public void onSuccess(UpdateResParams result) {
                LogUtils.log("checkAppUpdate result " + AppEnv.getGson().toJson(result));
                if (result.isState() && result.getData() != null) {
                    UpdateModel data = result.getData();
                    if (shouldUpdate(data)) {
                        showUpdateDialog(data);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.log("checkAppUpdate onError " + ex);
            }
        });
    }

    /**
     * 判断是否要更新版本
     */
    private boolean shouldUpdate(UpdateModel data) {
        // Examples: installed 1.3 against offered 1.2.9 stops at 2<3 and returns false. Installed
        // 1.2 against 1.2.0 pads the missing segment with 0, finds no difference and returns
        // false. A non-numeric segment makes parseInt throw, and the catch below also yields
        // false.
        try {
            // 逐段比较，缺少的段按0算：1.2 比 1.1.4 新
            String[] version = getVersionName(this).split("\\.");
            String[] newVersion = data.getVersion_code().split("\\.");
            for (int i = 0; i < Math.max(version.length, newVersion.length); i++) {
                int current = i < version.length ? Integer.parseInt(version[i]) : 0;
                int next = i < newVersion.length ? Integer.parseInt(newVersion[i]) : 0;
                if (next != current) {
                    if (next > current) {
                        LogUtils.log("shouldUpdate etrue");
                        return true;
                    }
                    // The first differing segment decides. For installed 2.0 against offered 1.9,
                    // 1<2 breaks at once and the 9 is never read.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("shouldUpdate e" + e);
        }
        LogUtils.log("shouldUpdate efalse");
        return false;
    }

    private void showUpdateDialog(UpdateModel data) {
        String contentStr = "";
        // force_update equal to 1 changes both the wording and the buttons. A forced update
        // downloads even off Wi-Fi, and refusing it kills the process.
        if (data.getForce_update() == 1) {
            contentStr = "检测到新版本，请立即更新" + getString(R.string.app_name) +
                    "\n否则无法正常使用";
        } else {
            contentStr = "检测到新版本，是否进行更新？";
        }
        CommonDialog dialog = new CommonDialog(this, R.style.dialog,
                contentStr, new CommonDialog.DialogButtonListener() {
            @Override
            public void onButtonClick(Dialog dialog, boolean positiveClick) {
                if (positiveClick) {
                    // 尝试使用已下载的apk
                    String apkFilePath = Environment.getExternalStorageDirectory() +
                            "/" + appFolderName + "/" + "rebateCat_"+data.getVersion_code()+".apk";
                    // The file name is the prefix plus version code plus .apk. It must match the
                    // name given to downloadInBackground here and in showMobileDataDialog, or a
                    // finished download is never found for reuse.
                    File apkFile = new File(apkFilePath);

                    // 文件存在且md5与data中的一致则直接安装
                    if (apkFile.exists() && data.getMd5().equals(FileHelper.computeMd5(apkFile))) {
                        DownloadUtils.startInstallIntent(MainActivity.this, apkFilePath);
                    } else {
                        // Off Wi-Fi, a non-forced update asks first through showMobileDataDialog,
                        // while a forced one starts downloading right away.
                        if (DownloadUtils.isWifiConnected(MainActivity.this)
                                || data.getForce_update() == 1) {
                            DownloadUtils.downloadInBackground(MainActivity.this, data.getPath(), appFolderName, "rebateCat_"+data.getVersion_code()+".apk");

                            Toast.makeText(getApplicationContext(), "正在下载...", Toast.LENGTH_LONG).show();
                        } else {
                            showMobileDataDialog(data);
                        }
                    }
                    dialog.dismiss();
                } else {
                    if (data.getForce_update() == 1) {
                        dialog.dismiss();
                        android.os.Process.killProcess(android.os.Process.myPid());    // 拒绝强制更新则退出
                    } else {
                        dialog.dismiss();
                    }
                }
            }
        });
        // With both flags off, back presses and outside touches cannot close the dialog. The two
        // buttons handled above are the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showMobileDataDialog(UpdateModel data) {
        CommonDialog dialog = new CommonDialog(this, R.style.dialog,
                "检测到当前网络为非wifi状态\n是否继续下载？", new CommonDialog.DialogButtonListener() {
            @Override
            public void onButtonClick(Dialog dialog, boolean positiveClick) {
                if (positiveClick) {
                    // This uses the same folder and file name as showUpdateDialog. The next prompt
                    // can then find this download and check its MD5 before installing.
                    DownloadUtils.downloadInBackground(MainActivity.this, data.getPath(), appFolderName, "rebateCat_"+data.getVersion_code()+".apk");
                    Toast.makeText(getApplicationContext(), "正在下载...", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private boolean shouldShowPopup() {
        return PopupTimer.lastShowTime == 0L ||
                System.currentTimeMillis() - PopupTimer.lastShowTime > 2 * 60 * 1000;
    }

    /**
     * Returns the installed versionName. It returns an empty string when that name is null or
     * empty, or when the package lookup throws, and callers must handle that result.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName == null || versionName.length() <= 0) {
                versionName = "";
            }
        } catch (Exception e) {
            // 获取失败时返回已得到的值
        }
        return versionName;
    }

    /**
     * 注册广播
     */
    public void registerRefreshReceiver() {
        actionReceiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_UI);
        intentFilter.addAction(ACTION_SHOW_TAOBAO_GUIDE);
        intentFilter.addAction(ACTION_GO_TO_LOGIN);
        intentFilter.addAction(ACTION_REFRESH_PERSON_FRG);
        registerReceiver(actionReceiver, intentFilter);
    }

    /**
     * The intent carries no select_position extra. A new instance therefore starts on tab 0, and
     * so does an instance that gets it through onNewIntent.
     */
    public static void startMainActivity(Context ctx) {
        ctx.startActivity(new Intent(ctx, MainActivity.class));
    }

    public void showNoviceRedPackage() {
        String inviter = PrefsUtils.getString("wechat_id", "");
        LogUtils.log("showNoviceRb " + TextUtils.isEmpty(inviter) + "  " +
                UserInfoStore.getInstance().isTableEmpty());
        // The red packet opens only when no wechat_id is stored and UserInfoStore reports an empty
        // table.
        if (TextUtils.isEmpty(inviter) && UserInfoStore.getInstance().isTableEmpty()) {
            Intent intent = new Intent(this, RedPackageActivity.class);
            intent.putExtra("novice_red_type", 0);
            startActivity(intent);
            noviceRedShown = true;
        }
    }

    private void initHelpers() {
        DeviceUtils.initDeviceInfo(this);
        DeviceUtils.syncDeviceInfo(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result is first forwarded to UMShareAPI for its own share flows. The switch ignores
        // resultCode, so FloatExplainActivity opens for FLOAT_EXPLAIN_REQUEST_CODE even after a
        // cancel.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case FLOAT_EXPLAIN_REQUEST_CODE:
                Intent explainIntent = new Intent(this, FloatExplainActivity.class);
                startActivity(explainIntent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.log("main onDestroy");
        // release pairs with the UMShareAPI.get calls made above. The null check matches the
        // receiver created by registerRefreshReceiver in onCreate.
        UMShareAPI.get(this).release();
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when an existing instance gets a new intent, choosing the tab from select_position
        // with a default of 0. tabFragment is always assigned in onCreate, so it is set here.
        int position = intent.getIntExtra("select_position", 0);
        LogUtils.log("onNewIntent : " + position);
        tabFragment.selectTab(position);
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        shareHelper.closeShareBoard();
    }


    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // A second press within 2000 ms exits. For example, presses at t and t+1500 exit, while
        // presses at t and t+2500 only show the hint again and restart the window. Math.abs also
        // lets a clock that moved backwards fall inside the test.
        if (lastBackPressTime != 0 && (Math.abs(currentTime - lastBackPressTime) < 2000)) {
            super.onBackPressed();
        } else {
            Toast.makeText(
                    getApplicationContext(),
                    "再按一次退出" + getString(R.string.app_name),
                    Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;

        // 有待领取的鼓励金信息时弹出领取面板
        if (!TextUtils.isEmpty(PrefsUtils.getString("encourage_info_sp", ""))) {
            // This runs on every resume while encourage_info_sp stays non-empty, so the panel
            // keeps reopening until that preference is cleared.
            openEncourageGoldDialog(this);
        }
    }

    private void openEncourageGoldDialog(Context ctx) {
        Intent intent = new Intent(ctx, GetEnGoldDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.log("main opstop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        LogUtils.log("main onPause");
    }

    /**
     * An inner class, so it can read tabFragment. Each branch checks tabFragment for null before
     * calling it, and any other action is ignored.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_REFRESH_UI)) {
                if (tabFragment != null) {
                    tabFragment.reloadFunctionTab();
                }
            } else if (action.equals(ACTION_SHOW_TAOBAO_GUIDE)) {
                if (tabFragment != null) {
                    tabFragment.scrollFunctionTab();
                }
            } else if (action.equals(ACTION_REFRESH_PERSON_FRG)) {
                if (tabFragment != null) {
                    tabFragment.refreshMeTab();
                }
            } else if (action.equals(ACTION_GO_TO_LOGIN)) {
                if (tabFragment != null) {
                    tabFragment.selectMeTab();
                }
            }
        }
    }
}
