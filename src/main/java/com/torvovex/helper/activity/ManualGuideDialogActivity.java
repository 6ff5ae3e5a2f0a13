/*
 * Shows the manual guide animation as a dialog-styled screen that closes from its button. The
 * is_guide extra decides whether a touch outside may close it. When a guide-mode instance is
 * destroyed, it broadcasts ACTION_SHOW_TAOBAO_GUIDE, and MainActivity's receiver then scrolls the
 * function tab while it is registered.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.miaoquanmao.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ManualGuideDialogActivity extends BaseActivity {

    public static final String EXTRA_IS_GUIDE = "is_guide";

    private boolean isGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isGuide = getIntent().getBooleanExtra(EXTRA_IS_GUIDE, false);
        if (isGuide) {
            setFinishOnTouchOutside(false);
        } else {
            setFinishOnTouchOutside(true);
        }
        // The theme is applied before setContentView so the inflated layout picks up its styling.
        setTheme(R.style.ManualGuideTheme);
        setContentView(R.layout.activity_guide_dialog);

        ImageView gifIv = (ImageView) findViewById(R.id.gif_iv);
        // Both the placeholder and the error image are transparent, so a missing or failing asset
        // just leaves the image blank.
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/manual_guide.gif"))
                .placeholder(R.drawable.transparent)
                .error(R.drawable.transparent)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(gifIv);

        findViewById(R.id.gif_get_it_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (isGuide) {
            Intent intent = new Intent();
            intent.setAction(MainActivity.ACTION_SHOW_TAOBAO_GUIDE);
            sendBroadcast(intent);
        }
        super.onDestroy();
    }
}
