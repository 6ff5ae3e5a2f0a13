/*
 * Full-screen animation host that inflates a meteor shower surface, colours the status bar and
 * starts the animation with a fixed duration and count.
 */
package com.yn.rebate.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.app.miaoquanmao.R;
import com.yn.rebate.view.meteorshower.MeteorShowerSurface;
import com.torvovex.helper.utils.StatusBarUtils;

public class MeteorShowerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meteor_shower);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup)getWindow().getDecorView(), true, R.color.color_ff004e);

        final MeteorShowerSurface surface = (MeteorShowerSurface)findViewById(R.id.meteor_surface);
        // Configuration and start are queued through post so they run on the UI thread after the
        // surface has been attached, rather than inside onCreate.
        surface.post(new Runnable() {
            @Override
            public void run() {
                surface.setDuration(10000)
                        .setCount(70)
                        .start();
            }
        });
    }
}
