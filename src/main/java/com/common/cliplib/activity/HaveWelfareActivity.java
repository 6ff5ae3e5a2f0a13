package com.common.cliplib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.cliplib.R;
import com.common.cliplib.util.PrefStore;

/**
 * 有红包口令待领取: shows the red-packet code received after today's lookups (pref
 * click_red_code).
 */
public class HaveWelfareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliplib_activity_have_welfare);
        ((TextView) findViewById(R.id.cliplib_welfare_code)).setText(
                PrefStore.getString("click_red_code", ""));
        findViewById(R.id.cliplib_welfare_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
