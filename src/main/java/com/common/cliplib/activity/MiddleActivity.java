package com.common.cliplib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.cliplib.util.AppInstallChecker;
import com.common.cliplib.util.ClipLog;
import com.common.cliplib.util.TipViewController;

/**
 * Trampoline (middle mode): opens the extra "url" in the app of the extra "fromAppType" and
 * finishes. It shows nothing.
 */
public class MiddleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        TipViewController.APP_TYPE appType =
                (TipViewController.APP_TYPE) getIntent().getSerializableExtra("fromAppType");
        openInApp(this, url, appType);
        finish();
    }

    /**
     * Opens url + "&amp;ky=AciHpe" with ACTION_VIEW in the app of the app type (Taobao, Tmall or
     * Taobao lite) when it is installed, else with whatever handles the link.
     */
    public static void openInApp(Context context, String url, TipViewController.APP_TYPE appType) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String pkg = "com.taobao.taobao";
        if (appType == TipViewController.APP_TYPE.TM) {
            pkg = "com.tmall.wireless";
        } else if (appType == TipViewController.APP_TYPE.TB_LITE) {
            pkg = "com.taobao.htao.android";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + "&ky=AciHpe"));
        if (AppInstallChecker.isInstalled(context, pkg)) {
            intent.setPackage(pkg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ClipLog.warn("MiddleActivity", "open " + url + " : " + e);
        }
    }
}
