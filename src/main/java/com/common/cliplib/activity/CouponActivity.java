package com.common.cliplib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.cliplib.R;
import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.util.TipViewController;

/**
 * The coupon found for the copied text (when it is not opened automatically): its title and
 * commission, and a button that opens it in the target app.
 */
public class CouponActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliplib_activity_coupon);
        final Coupon coupon = (Coupon) getIntent().getSerializableExtra("key_coupon");
        final TipViewController.APP_TYPE appType =
                (TipViewController.APP_TYPE) getIntent().getSerializableExtra("key_from_app_type");
        if (coupon == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.cliplib_coupon_title)).setText(coupon.getTitle());
        ((TextView) findViewById(R.id.cliplib_coupon_commission)).setText(
                getString(R.string.cliplib_coupon_commission, coupon.getCommission()));
        findViewById(R.id.cliplib_coupon_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiddleActivity.openInApp(CouponActivity.this, coupon.getLongurl(), appType);
                finish();
            }
        });
    }
}
