/*
 * Dialog-styled screen that inflates the upgrade layout and closes when its close button is
 * tapped.
 */
package com.yn.rebate.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.helper.activity.BaseActivity;

public class UpdradeDialogActivity extends BaseActivity {

    private TextView upgradeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate but before setContentView, so the inflated views
        // use it.
        setTheme(R.style.ManualGuideTheme);
        setContentView(R.layout.upgrade_layout);
        upgradeTv   =   (TextView)findViewById(R.id.upgrade_tv);


        findViewById(R.id.close_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdradeDialogActivity.this.finish();
            }
        });
    }
}
