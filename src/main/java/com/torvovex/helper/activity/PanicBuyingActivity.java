package com.torvovex.helper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.app.miaoquanmao.R;
import com.torvovex.helper.coupon.CouponListFragment;
import com.torvovex.helper.network.data.CouponListModel;
import com.torvovex.helper.utils.PrefsUtils;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.TorchFrame;

/**
 * 精品特卖: the special-sale coupons (promotion act "tehui"). The page is locked until one share:
 * while pref "panic_buying" (written by ShareHelper after the share) is false, start() opens the
 * share-to-unlock screen instead.
 */
public class PanicBuyingActivity extends BaseActivity {

    private static final String PROMO_ACT = "tehui";

    public static void start(Activity activity) {
        if (!PrefsUtils.getBoolean(TorchLightActivity.modePanicBuying, false)) {
            // 分享解锁
            TorchFrame.getInstance().show(activity, TorchLightActivity.modePanicBuying, 0);
            return;
        }
        activity.startActivity(new Intent(activity, PanicBuyingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panic_buying);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.colorPrimary);
        findViewById(R.id.panic_buying_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.panic_buying_container, CouponListFragment.newInstance(
                            getString(R.string.panic_buying_title), new CouponListModel(1, PROMO_ACT), true))
                    .commit();
        }
    }
}
