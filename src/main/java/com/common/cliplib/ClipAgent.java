package com.common.cliplib;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.common.cliplib.network.http.CommonResponse;
import com.common.cliplib.network.http.DLJar2SuccCallBack;
import com.common.cliplib.network.http.OrderAddParams;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppEnv;
import com.common.cliplib.util.ClipLog;
import com.common.cliplib.util.ClipParseUtil;
import com.common.cliplib.util.Jar2Manager;
import com.common.cliplib.util.JarFileUtil;
import com.common.cliplib.util.PrefStore;
import com.common.cliplib.util.TipViewController;

import org.xutils.x;

/**
 * Entry of the clip library: sets up AppEnv and listens to the clipboard. A copied item link or a
 * text holding a coupon is handed to TipViewController for a coupon lookup; a copied order number
 * is synced.
 */
public class ClipAgent {
    private static final String TAG = "ClipAgent";
    /** Sent by TipViewController.setToClipboard before it writes its own text to the clipboard. */
    private static final String ACTION_SET_TO_CLIPBOARD = "coupon_broadcast_set_to_clipboard_lib";
    private static final String EXTRA_SET_TO_CLIPBOARD = "coupon_broadcast_set_to_clipboard_msg_lib";

    /** The app's torch task frame. */
    private static BaseTorchFrame sTorchFrame;
    /** The text the app announced it is about to copy; its clipboard change is not looked up. */
    private static String sOwnText;
    /** The conversion plug-in, once loaded. */
    private static AbstractClip sClip;

    public static void setDebug(boolean debug) {
        ClipLog.setDebug(debug);
    }

    public static void setTorchFrame(BaseTorchFrame torchFrame) {
        sTorchFrame = torchFrame;
    }

    public static void init(Context context) {
        final Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        AppEnv.setContext(app);

        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                sOwnText = intent.getStringExtra(EXTRA_SET_TO_CLIPBOARD);
            }
        }, new IntentFilter(ACTION_SET_TO_CLIPBOARD));

        final ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                ClipData clip = cm.getPrimaryClip();
                if (clip == null || clip.getItemCount() == 0) {
                    return;
                }
                CharSequence cs = clip.getItemAt(0).coerceToText(app);
                String text = cs == null ? "" : cs.toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                if (text.equals(sOwnText)) {
                    sOwnText = null;
                    return;
                }
                BaseTorchFrame.pendingData = text;
                onCopied(app, text);
            }
        });
    }

    private static void onCopied(Context app, String text) {
        if (!ClipParseUtil.isEnabled()) {
            return;
        }
        // A Taobao order number: digits only, 15 or more of them (item ids are shorter).
        if (text.matches("\\d{15,}")) {
            syncOrder(text);
            return;
        }
        // An item URL is looked up by its id (the id path requests REQUEST_BASE + id); other
        // text only when a coupon can be extracted from it.
        String lookup = ClipParseUtil.getItemId(text);
        if (lookup == null) {
            if (TextUtils.isEmpty(ClipParseUtil.extractCoupon(text))) {
                return;
            }
            lookup = text;
        }
        ClipLog.info(TAG, "clip : " + text);
        lookUp(app, lookup);
    }

    /**
     * Files the order under the signed-in account (COMMIT_ORDER) while the ball shows the sync
     * state; the reply, whatever it says, only ends that state.
     */
    private static void syncOrder(final String orderNum) {
        final TipViewController ball = TipViewController.getInstance();
        ball.showSyncData();
        OrderAddParams params = new OrderAddParams(TipViewController.COMMIT_ORDER);
        params.setAccount(PrefStore.getString("wechat_id", null));
        params.setOrdernum(orderNum);
        x.http().post(params, new SimpleCallback<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {
                ClipLog.info(TAG, "order " + orderNum + " : " + (result == null ? null : result.isState() + " " + result.getMsg()));
                ball.showHideFloatView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ClipLog.error(TAG, "order " + orderNum + " : " + ex);
                ball.showHideFloatView();
            }
        });
    }

    /**
     * The lookup needs the conversion plug-in: it is loaded the first time (downloaded first when
     * the jar is absent), the same way CouponListAdapter does it, and kept.
     */
    private static void lookUp(final Context app, final String content) {
        if (sClip == null && JarFileUtil.fileExists(Jar2Manager.getJarPath(app))) {
            sClip = Jar2Manager.loadClip(app);
        }
        if (sClip != null) {
            TipViewController.getInstance(sClip).loadingChange(content, TipViewController.APP_TYPE.TB, true);
        } else if (!JarFileUtil.fileExists(Jar2Manager.getJarPath(app))) {
            Jar2Manager.downloadJar(app, new DLJar2SuccCallBack() {
                @Override
                public void onDownloadSuccess(String path) {
                    sClip = Jar2Manager.loadClip(app);
                    if (sClip != null) {
                        TipViewController.getInstance(sClip).loadingChange(content, TipViewController.APP_TYPE.TB, true);
                    }
                }
            });
        }
    }
}
