/*
 * Reads the pending encouragement amounts from prefs, clears them at once, lists each amount and
 * their sum, and on the button press opens MeteorShowerActivity and finishes.
 */
package com.yn.rebate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.helper.Jpush.JpushReceiver;
import com.torvovex.helper.utils.PrefsUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 鼓励金到账弹窗。显示 pref encourage_info_sp 中待领取的金额（JpushReceiver 追加，元，以“=”连接），
 * 读出后立即清空该 pref，MainActivity.onResume 就不会再次打开；之后到账的金额重新累计。
 * “立即领取”关闭弹窗并播放红包雨。
 */
public class GetEnGoldDialogActivity extends AppCompatActivity {

    private static final DecimalFormat MONEY_FORMAT = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.ManualGuideTheme);
        setContentView(R.layout.activity_get_engold);

        String info = PrefsUtils.getString(JpushReceiver.ENCOURAGE_INFO_SP_KEY, "");
        // Cleared before anything is shown, so a second copy of this activity finds an empty value
        // and finishes right away.
        PrefsUtils.put(JpushReceiver.ENCOURAGE_INFO_SP_KEY, "");
        if (TextUtils.isEmpty(info)) {
            // 已被另一个弹窗领取
            finish();
            return;
        }

        StringBuilder items = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
        // Example: "5.2=3=" splits into 5.2 and 3 because split drops trailing empty pieces; a
        // leading "=" gives an empty piece, which is skipped. The total 8.2 prints as 8.20.
        for (String money : info.split("=")) {
            if (TextUtils.isEmpty(money)) {
                continue;
            }
            if (items.length() > 0) {
                items.append("\n");
            }
            items.append("恭喜您获得￥").append(money).append("元鼓励金");
            // BigDecimal keeps the sum of the decimal amounts exact.
            total = total.add(new BigDecimal(money));
        }
        ((TextView) findViewById(R.id.engold_items_tv)).setText(items.toString());
        ((TextView) findViewById(R.id.engold_total_tv)).setText("共计￥" + MONEY_FORMAT.format(total) + "元");

        findViewById(R.id.engold_take_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GetEnGoldDialogActivity.this, MeteorShowerActivity.class));
                // Finished after starting the shower, so the dialog does not stay beneath it.
                GetEnGoldDialogActivity.this.finish();
            }
        });
    }
}
