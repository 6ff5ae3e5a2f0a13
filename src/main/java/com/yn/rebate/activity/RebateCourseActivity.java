/*
 * Dialog-styled screen that plays an animated GIF from the app's assets and closes only through
 * its close button.
 */
package com.yn.rebate.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.miaoquanmao.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvovex.helper.activity.BaseActivity;

public class RebateCourseActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it. Touches
        // outside the window are then set not to close it.
        setTheme(R.style.ManualGuideTheme);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.layout_course);
        ImageView img       =   (ImageView)findViewById(R.id.img);
        // Loads the asset GIF with a transparent drawable both while loading and on error. The
        // SOURCE disk strategy caches the original file data.
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/rebate_course.gif"))
                .placeholder(R.drawable.transparent)
                .error(R.drawable.transparent)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(img);
        findViewById(R.id.close_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RebateCourseActivity.this.finish();
            }
        });
    }
}
