/*
 * Shows the first ad from a serialized list as a dialog-styled screen that the back key can't
 * close. start packs the list into the intent, and onCreate reads it back, loads the ad image with
 * Glide and reports a display event. Tapping the image reports a click, closes the screen and
 * opens the ad URL, either in the Taobao trade page or in the in-app browser. Only the cancel view
 * or the image can dismiss the screen, and every finish fades out.
 */
package com.torvovex.helper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.miaoquanmao.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.common.cliplib.util.ClipParseUtil;
import com.torvovex.helper.network.data.AdModel;
import com.torvovex.helper.adapter.CouponListAdapter;
import com.torvovex.helper.utils.AlibcTradeHelper;

import java.io.Serializable;
import java.util.List;

public class AdDialogActivity extends BaseActivity {

    /**
     * 启动广告弹窗
     */
    public static void start(Activity activity, List<AdModel> adModels) {
        Intent intent = new Intent(activity, AdDialogActivity.class);
        // The cast throws ClassCastException when the given List implementation is not
        // Serializable, so callers must pass a serializable list such as ArrayList.
        intent.putExtra("ad_model_list", (Serializable) adModels);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        @SuppressWarnings("unchecked")
        final List<AdModel> adModels = (List<AdModel>) getIntent().getSerializableExtra("ad_model_list");

        // 没有广告数据，直接关闭
        if (adModels==null || adModels.size()==0) {
            finish();
            return;
        }
        // Only the first ad is displayed; any further entries in the list are ignored.
        final AdModel adModel = adModels.get(0);
        // Taps outside the dialog window do not close it, so dismissal goes through the cancel
        // view or the image.
        setFinishOnTouchOutside(false);
        // The theme is applied before setContentView so the inflated layout picks it up.
        setTheme(R.style.ManualGuideTheme);
        setContentView(R.layout.activity_ad_dialog);
        final ImageView adIv = (ImageView) findViewById(R.id.ad_iv);
        Glide.with(this)
                .load(adModel.getImage())
                .placeholder(R.drawable.transparent)
                .error(R.drawable.transparent)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(adIv);

        findViewById(R.id.ad_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The screen closes and reports code 2 on a click, while the display report at the
                // end of onCreate uses code 1.
                CouponListAdapter.notifyAdStatic(AdDialogActivity.this, adModel.getId(), 2);
                // 淘宝模式下跳转淘宝
                if (ClipParseUtil.isTaobaoInstalled(AdDialogActivity.this) && adModel.isTaobao()) {
                    AlibcTradeHelper.showAlibcTrade(AdDialogActivity.this, adModel.getUrl());

                } else {
                    BrowserActivity.start(AdDialogActivity.this, adModel.getUrl(), getResources().getString(R.string.app_name));
                }
            }
        });
        // 上报一次 展示
        CouponListAdapter.notifyAdStatic(this, adModel.getId(), 1);
    }

    @Override
    public void onBackPressed() {
        //禁止使用回退键
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Because the transition is applied here, the early finish for an empty list also fades.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
