/*
 * Splash screen. It goes full screen and waits 1200 ms on the main thread. It then opens
 * MainActivity if the welcome flag for the current version is set, and WelcomeV2Activity if not,
 * finishing itself either way.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.app.miaoquanmao.R;
import com.torvovex.helper.utils.AppGlobal;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.PrefsUtils;

public class LoadingActivity extends BaseActivity {

    /**
     * The version name is part of the key. After an upgrade the lookup reads a new key, gets the
     * default false, and sends the user to the welcome screens again. For example, key_welcome2.1
     * is a different entry from key_welcome2.0.
     */
    public static final String WELCOME_SHOWN_KEY = "key_welcome" + AppUtils.getVersionName(AppGlobal.getAppContext());

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //跳转至主页（如果用户没看过使用说明，跳到引导页）
                if (PrefsUtils.getBoolean(WELCOME_SHOWN_KEY, false)) {
                    MainActivity.startMainActivity(LoadingActivity.this);
                } else {
                    startActivity(new Intent(LoadingActivity.this, WelcomeV2Activity.class));
                }
                finish();
            }
        }, 1200);
    }

    @Override
    protected void onDestroy() {
        // 启动页已关闭（如按了返回键）就不再跳转
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
