package com.torvovex.helper.activity;

import android.os.Bundle;
import android.view.View;

import com.app.miaoquanmao.R;

/**
 * 悬浮球说明: shown after returning from the overlay-permission setting (MainActivity request
 * code 200); explains what the floating ball does. The close button finishes it.
 */
public class FloatExplainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_explain);
        findViewById(R.id.float_explain_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
