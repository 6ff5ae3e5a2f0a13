/*
 * Shows a static help menu. onCreate inflates the layout, tints the status bar and installs the
 * toolbar with an empty title and a back arrow that finishes the screen. It then makes this
 * activity the one click listener for nine rows. onClick maps each row id to a help page and opens
 * BrowserActivity with that page's address and a heading. setupClickListeners has to run after
 * setContentView, because findViewById only finds the rows once the layout is inflated.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.app.miaoquanmao.R;
import com.torvovex.helper.utils.StatusBarUtils;

public class HelperUserActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_helper);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.colorPrimary);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is blanked so the toolbar shows only the navigation arrow. getSupportActionBar
        // is non-null here because setSupportActionBar ran on the line before.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupClickListeners();
    }

    /**
     * Every row registered here needs a matching branch in onClick. Otherwise its taps still reach
     * onClick but open nothing.
     */
    private void setupClickListeners() {
        findViewById(R.id.helper_hide_coupon_q_rl).setOnClickListener(this);
        findViewById(R.id.helper_manual_coupon_q_rl).setOnClickListener(this);
        findViewById(R.id.helper_auto_coupon_q_rl).setOnClickListener(this);
        findViewById(R.id.helper_open_permission_q_rl).setOnClickListener(this);
        findViewById(R.id.order_encourage_gold_q_rl).setOnClickListener(this);
        findViewById(R.id.vip_grade_explain_rl).setOnClickListener(this);
        findViewById(R.id.how_to_generalize_rl).setOnClickListener(this);
        findViewById(R.id.encourage_gold_explain_rl).setOnClickListener(this);
        findViewById(R.id.rush_to_purchase_rl).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // An id that matches none of the branches falls through the whole chain, and nothing is
        // started.
        int id = v.getId();
        if (id == R.id.helper_hide_coupon_q_rl) {
            BrowserActivity.start(this, "http://help.example/s?id=1", "隐藏优惠券");
        } else if (id == R.id.helper_manual_coupon_q_rl) {
            BrowserActivity.start(this, "http://help.example/s?id=2", "手动找券");
        } else if (id == R.id.helper_auto_coupon_q_rl) {
            BrowserActivity.start(this, "http://help.example/s?id=3", "自动找券");
        } else if (id == R.id.helper_open_permission_q_rl) {
            BrowserActivity.start(this, "http://help.example/s?id=4", "开启权限");
        } else if (id == R.id.order_encourage_gold_q_rl) {
            BrowserActivity.start(this, "http://help.example/s?id=5", "订单鼓励金说明");
        } else if (id == R.id.vip_grade_explain_rl) {
            BrowserActivity.start(this, "http://help.example/s?id=6", "会员等级说明");
        } else if (id == R.id.how_to_generalize_rl) {
            BrowserActivity.start(this, "http://help.example/s?id=7", "如何推广分享赚鼓励金");
        } else if (id == R.id.encourage_gold_explain_rl) {
            BrowserActivity.start(this, "http://help.example/s?id=8", "关于鼓励金的说明");
        }

        else if (id == R.id.rush_to_purchase_rl) {
            BrowserActivity.start(this, "http://help.example/s?id=9", "什么是抢购模式？");
        }
    }
}
