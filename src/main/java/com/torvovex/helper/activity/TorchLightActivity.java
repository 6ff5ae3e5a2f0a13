/*
 * Shows a dialog-style prompt whose text and single action depend on a mode string and a count
 * passed in the launching intent. The share button routes to a promo share, a fixed link, or a
 * check of the light result. A receiver registered in onCreate and removed in onDestroy lets a
 * broadcast close the unlock prompt or trigger that check. State is shared through PrefsUtils
 * keys: the mode names see_secret and light serve as unlocked flags, alongside key30LockConfirm
 * and keyLightResult. In light mode a successful check switches the screen to speed-up mode, and
 * destroying it while in speed-up relaunches this activity in see-secret mode.
 */
package com.torvovex.helper.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.miaoquanmao.R;
import com.common.cliplib.util.ClipboardUtil;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.PrefsUtils;
import com.torvovex.helper.utils.ShareHelper;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.TorchFrame;

/**
 * 此界面展示分享领红包功能</br>
 */
public class TorchLightActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra that carries the mode. It is compared against the mode constants below.
     */
    public static final String tipForKey = "key_tip_for";
    /**
     * Intent extra carrying the count; it defaults to 0 when absent.
     */
    public static final String hongbaoNumKey = "key_hongbao_num";
    public static final String modeUnlock = "unlock";
    /**
     * Also used as a PrefsUtils key, whose boolean value marks the secret as unlocked.
     */
    public static final String modeSeeSecret = "see_secret";
    public static final String modeSpeedUp = "speed_up";
    /**
     * Also used as a PrefsUtils key, whose boolean value marks the light feature as unlocked.
     */
    public static final String modeLight = "light";
    public static final String modeLightNoData = "light_not_data";
    /**
     * Stored as true when the screen opens in unlock mode with a count that is a multiple of 30.
     */
    public static final String key30LockConfirm = "is_30lock_confirm";
    /**
     * Read as the string "true" or "false". A missing value counts as "true".
     */
    public static final String keyLightResult = "light_result";
    public static final String modePanicBuying = "panic_buying";

    public static final String synActivityAction = "com.app.miaoquanmao.action.SYN_ACTIVITY";

    private ImageView giveUpView;
    private TextView contentView;
    private Button shareButton;
    /**
     * The mode can be null if the extra is missing. Every comparison is written as
     * constant.equals(mode), so a null mode simply matches no branch.
     */
    private String mode = "";
    private View gapView;

    private int hongbaoNum = 0;
    private ShareHelper shareHelper;

    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (synActivityAction.equals(intent.getAction())) {
                if (modeUnlock.equals(mode)) {
                    // A count of 0 also closes the screen here, since 0 % 30 == 0. This differs
                    // from onCreate, which shows the too-much text only for non-zero multiples.
                    if (hongbaoNum % 30 == 0) {
                        TorchLightActivity.this.finish();
                    }
                } else if (modeLight.equals(mode)) {
                    checkLightResult();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView; calling it after the content is set
        // throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_torch_light);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true,
                R.color.trans);
        giveUpView = (ImageView) findViewById(R.id.torch_light_give_up);
        contentView = (TextView) findViewById(R.id.torch_light_content);
        shareButton = (Button) findViewById(R.id.torch_light_share);
        giveUpView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        gapView = findViewById(R.id.torch_gap);
        mode = getIntent().getStringExtra(tipForKey);
        hongbaoNum = getIntent().getIntExtra(hongbaoNumKey, 0);

        if (modeUnlock.equals(mode)) {
            // A count of 10 shows the share-to-unlock text. Non-zero multiples of 30, such as 30
            // or 60, show the too-much text with a browse button. Any other count, such as 15,
            // keeps the layout's defaults.
            if (10 == hongbaoNum) {
                contentView.setText(String.format(getString(R.string.share_to_unlock), getString(R.string.app_name)));
                gapView.setVisibility(View.VISIBLE);
            } else if (hongbaoNum != 0 && hongbaoNum % 30 == 0) {
                contentView.setText(R.string.get_honbao_too_much);
                shareButton.setText("去逛逛");
                gapView.setVisibility(View.VISIBLE);
            }
        } else if (modeSeeSecret.equals(mode)) {
            if (PrefsUtils.getBoolean(TorchLightActivity.modeSeeSecret, false)) {
                contentView.setText(R.string.see_secret);
                shareButton.setText("去试试");
                gapView.setVisibility(View.GONE);
            } else {
                contentView.setText(String.format(getString(R.string.unlock_secret), getString(R.string.app_name)));
                shareButton.setText("立即分享");
                gapView.setVisibility(View.VISIBLE);
            }
        } else if (modeSpeedUp.equals(mode)) {
            contentView.setText(String.format(getString(R.string.share_to_speed_up), getString(R.string.app_name)));
            shareButton.setText("立即加速");
            gapView.setVisibility(View.VISIBLE);
        } else if (modeLight.equals(mode)) {
            // A false flag means the light feature is still locked. In that case a task event is
            // reported as soon as the screen opens.
            if (!PrefsUtils.getBoolean(TorchLightActivity.modeLight, false)) {
                contentView.setText(String.format(getString(R.string.share_to_light_unlock), getString(R.string.app_name)));
                shareButton.setText("立即分享");
                gapView.setVisibility(View.VISIBLE);
                reportTaskEvent("分享解锁点亮功能");
            } else {
                contentView.setText(R.string.torch_ask_confirm);
                shareButton.setText("确认点亮");
                gapView.setVisibility(View.VISIBLE);
            }
        } else if (modeLightNoData.equals(mode)) {
            contentView.setText(R.string.torch_guide_text);
            // With no data, only the give-up view remains as a way out.
            shareButton.setVisibility(View.GONE);
            gapView.setVisibility(View.GONE);
        } else if (modePanicBuying.equals(mode)) {
            contentView.setText(String.format(getString(R.string.share_to_panic), getString(R.string.app_name)));
            shareButton.setText("立即分享");
            gapView.setVisibility(View.VISIBLE);
        }

        shareHelper = new ShareHelper(this);
        IntentFilter filter = new IntentFilter(synActivityAction);
        // The receiver stays registered for the whole life of the screen until onDestroy.
        registerReceiver(syncReceiver, filter);
        // A count of 0 also sets the flag here, because 0 % 30 == 0.
        if (modeUnlock.equals(mode) && hongbaoNum % 30 == 0) {
            PrefsUtils.put(key30LockConfirm, true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.torch_light_give_up) {
            // finish does not end this method, so the event below is still reported after the
            // screen starts closing.
            finish();
            if (!modeUnlock.equals(mode) && !modePanicBuying.equals(mode)) {
                //解锁和抢购模式不在此上报事件
                reportTaskEvent("领取或点亮");
            }
        } else if (id == R.id.torch_light_share) {
            if (modeUnlock.equals(mode)) {
                // Any count other than 10, for example 30, opens the fixed link and closes the
                // screen. Only 10 starts the unlock share.
                if (hongbaoNum != 10) {
                    AppUtils.openUrl(this, "https://s.click.taobao.com/8pdOKZw");
                    finish();
                } else {
                    shareHelper.startPromoShare(modeUnlock, null);
                }

            } else if (modeSeeSecret.equals(mode)) {
                if (PrefsUtils.getBoolean(modeSeeSecret, false)) {
                    AppUtils.openUrl(this, "https://s.click.taobao.com/8pdOKZw");
                    finish();
                } else {//分享完成后切换为已解锁状态
                    // The listener updates only the views and ignores the success flag. It does
                    // not write the see-secret preference.
                    shareHelper.startPromoShare(modeSeeSecret, new ShareHelper.OnShareFinishedListener() {
                        @Override
                        public void onShareFinished(boolean success) {
                            contentView.setText(R.string.see_secret);
                            shareButton.setText("去试试");
                            gapView.setVisibility(View.GONE);
                        }
                    });
                }
            } else if (modeSpeedUp.equals(mode)) {
                shareHelper.startPromoShare(modeSpeedUp, null);
            } else if (modeLight.equals(mode)) {
                if (!PrefsUtils.getBoolean(modeLight, false)) {
                    // The event is reported after the share finishes, whether it succeeded or not.
                    shareHelper.startPromoShare(modeLight, new ShareHelper.OnShareFinishedListener() {
                        @Override
                        public void onShareFinished(boolean success) {
                            reportTaskEvent("领取或点亮");
                        }
                    });
                } else {
                    checkLightResult();
                }
            } else if (modePanicBuying.equals(mode)) {
                shareHelper.startPromoShare(modePanicBuying, null);
            }
        }
    }

    private void checkLightResult() {
        // The Handler is created on the main thread, from a click or from the receiver, so the
        // Runnable runs there 200 ms later. Only a stored "false" shows the failure toast. A
        // missing value defaults to "true" and is treated as success.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String lightResult = PrefsUtils.getString(keyLightResult, java.lang.Boolean.toString(true));
                if (java.lang.Boolean.toString(false).equals(lightResult)) {
                    Toast.makeText(TorchLightActivity.this, "亲～点亮失败了，请检查网络后重试！", Toast.LENGTH_LONG).show();
                } else {
                    reportTaskEvent("领取或点亮");
                    Toast.makeText(TorchLightActivity.this, "亲～已收到，将在6小时内点亮所有红包！", Toast.LENGTH_LONG).show();
                    switchToSpeedUp();
                }
            }
        }, 200);
    }

    private void reportTaskEvent(String couponText) {
        // Empties the clipboard by copying blank text and resets TorchFrame.pendingData. It then
        // passes the label to TorchFrame's setCouponText.
        ClipboardUtil.copyText(TorchLightActivity.this, "");
        //上报口令任务事件
        TorchFrame.pendingData = "";
        TorchFrame.getInstance().setCouponText(couponText);
    }

    private void switchToSpeedUp() {
        // Changing mode also changes onDestroy's behaviour: leaving the screen in this mode
        // relaunches it in see-secret mode.
        mode = modeSpeedUp;
        contentView.setText(String.format(getString(R.string.share_to_speed_up), getString(R.string.app_name)));
        shareButton.setText("立即加速");
        gapView.setVisibility(View.VISIBLE);
    }

    /**
     * 离开加速界面时重新打开解锁界面
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(syncReceiver);
        if (modeSpeedUp.equals(mode)) {
            // The new instance keeps the same count. The mode can reach speed-up either from the
            // original intent or through switchToSpeedUp.
            Intent intent = new Intent(this, TorchLightActivity.class);
            intent.putExtra(TorchLightActivity.tipForKey, TorchLightActivity.modeSeeSecret);
            intent.putExtra(TorchLightActivity.hongbaoNumKey, hongbaoNum);
            startActivity(intent);
        }
    }

    /**
     * The empty body ignores the back key, so the screen closes only through the give-up view or
     * the share paths that call finish.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish, this sets fade animations for every exit, including the
        // finish calls inside onClick.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
