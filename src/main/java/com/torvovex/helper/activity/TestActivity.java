/*
 * Builds a screen whose two buttons drive the Alibc SDK and report results only through logs or
 * toasts. One button shows a fixed coupon page through AlibcTrade.show, and the other opens the
 * login dialog from the AlibcLogin singleton. onCreate also starts a worker thread that injects
 * one synthetic tap into the app. openTaobaoApp takes a different route: it hands a fixed URL
 * straight to one installed app through an intent and does not use the SDK.
 */
package com.torvovex.helper.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.app.miaoquanmao.R;
import com.torvovex.helper.utils.LogUtils;

/**
 * Test screen: opens a coupon link through the Alibc SDK and shows the Alibc login.
 */
public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        findViewById(R.id.testBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is a fixed literal. Any exception thrown while handing it to the SDK is
                // caught and printed, so a failing launch does not crash the click handler.
                String url = "https://uland.taobao.com/coupon/edetail?e=w9ibXgFuqQ8GQASttHIRqUxgiWUrRyduUro7GTm4PiQh4%2FBFCEkLWLp9fZH2mlOoW%2B3dPIK8fLjp7eTnqdXplaBu6otKO9f6DfqEFBOhTczRyVRO4PBW%2Bw59urBGtOg2Vdd7e9stpXg3hD9nuxq%2FZiUzVkkdwsIm&dx=1";

                try {
                    openCouponLink(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogin();
            }
        });

        // Inject a simulated tap (down, then up) at (300, 400), from a worker thread: sendPointerSync
        // refuses the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                Instrumentation instrumentation = new Instrumentation();
                // Each event uses the current uptime for both its down time and event time, with
                // meta state 0. Because the down event is sent before the up event at the same
                // point (300, 400), the pair forms one tap.
                instrumentation.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 300.0F, 400.0F, 0));
                instrumentation.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 300.0F, 400.0F, 0));
            }
        }).start();
    }

    private void openCouponLink(final String url) {
        // The page is shown in H5 mode and the client type "taobao_scheme" is set on the params.
        // The two null arguments to show pass no extra parameters.
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);
        showParams.setClientType("taobao_scheme");
        AlibcTrade.show(this, new AlibcPage(url), showParams, null, null, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                // Success and failure are only logged. The user sees nothing here beyond what the
                // SDK screen itself shows.
                LogUtils.info("电商SDK成功 ： " + alibcTradeResult.toString());
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.error("电商SDK出错,错误码=" + code + " / 错误消息=" + msg);
            }
        });


    }

    public void openTaobaoApp() {
        // Intent.parseUri with URI_INTENT_SCHEME turns a plain https string into an ACTION_VIEW
        // intent with that data URI. setPackage limits resolution to that one app. If the app is
        // absent, startActivity throws ActivityNotFoundException, which the catch below prints.
        String url="https://uland.taobao.com/coupon/edetail?e=w9ibXgFuqQ8GQASttHIRqUxgiWUrRyduUro7GTm4PiQh4%2FBFCEkLWLp9fZH2mlOoW%2B3dPIK8fLjp7eTnqdXplaBu6otKO9f6DfqEFBOhTczRyVRO4PBW%2Bw59urBGtOg2Vdd7e9stpXg3hD9nuxq%2FZiUzVkkdwsIm&dx=1&ky=AciHpe";
        try {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.setPackage("com.taobao.taobao");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * api 方式调用登录
     */
    public void showLogin() {
        // Both callbacks only show a toast. The loginResult value and the failure code and message
        // are not shown to the user.
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult) {
                Toast.makeText(TestActivity.this,
                        "登录成功 ", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(TestActivity.this,
                        "登录失败 ", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the Alibc callback context, so SDK screens such as the
        // login started by showLogin get their results back.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }


}
