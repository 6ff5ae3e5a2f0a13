/*
 * Handles JPush broadcasts by branching on the intent action. Registration and connection events
 * are only logged. Custom messages are decrypted and parsed into reward amounts, and only when a
 * wechat_id preference exists. SDK-shown notifications are cancelled when their extras fail
 * validation, and opened notifications are routed to a URL by type. Reward amounts pass through
 * the ENCOURAGE_INFO_SP_KEY preference: they are appended on receipt and read back by a runnable
 * two seconds later, which shows a dialog or a notification depending on
 * MainActivity.isForeground.
 */
package com.torvovex.helper.Jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.app.miaoquanmao.R;
import com.common.cliplib.util.ChannelUtil;
import com.common.cliplib.util.ClipParseUtil;
import com.common.cliplib.util.RsaUtil;
import com.yn.rebate.activity.GetEnGoldDialogActivity;
import com.yn.rebate.view.HintWindowManager;
import com.torvovex.helper.activity.BrowserActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.network.data.RedPacketModel;
import com.torvovex.helper.adapter.CouponListAdapter;
import com.torvovex.helper.utils.AppGlobal;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtils;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: jpush消息接收. 注意: 继承于 BroadcastReceiver 而不是 MessageReceiver.
 */

@SuppressWarnings("ALL")
public class JpushReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";
    private NotificationManager notificationManager;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds the
     * receiver. It is used only to delay the reward prompt by 2000 ms.
     */
    private Handler handler = new Handler();
    /**
     * A fixed ID means each new reward notification replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 0x4f;
    /**
     * Holds reward amounts in yuan joined by "=". For example, 1.5 followed by 0.2 gives
     * "1.5=0.2".
     */
    public static final String ENCOURAGE_INFO_SP_KEY = "encourage_info_sp"; //用于保存鼓励金信息

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Catches everything so one bad broadcast cannot crash the receiver. For example, a
        // broadcast without extras makes formatExtras throw on the null bundle, and it ends up
        // here.
        try {
            Bundle bundle = intent.getExtras();
            JpushLog.logInfo(TAG, "[JpushReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                JpushLog.logInfo(TAG, "[JpushReceiver] 接收Registration Id : " + regId);

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                //自定义消息
                JpushLog.logInfo(TAG, "[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE) + " mainactivieyIsVis "+ MainActivity.isForeground);
                // Custom messages are dropped entirely while this preference is empty.
                String wechatId = PrefsUtils.getString("wechat_id", "");
                if(!TextUtils.isEmpty(wechatId)){
                    handleRedPacketMessage(context,bundle);
                }

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                //通知栏消息
                JpushLog.logInfo(TAG, "[JpushReceiver] 接收到推送下来的通知");
                int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                JpushLog.logInfo(TAG, "[JpushReceiver] 接收到推送下来的通知的ID: " + notificationId);
                // 附加数据无效时取消该通知
                if(!hasValidNotifyExtra(context, bundle)) {
                    NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                    nm.cancel(notificationId);
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                JpushLog.logInfo(TAG, "[JpushReceiver] 用户点击打开了通知");
                // 通知栏打开处理
                handleNotificationOpened(context, bundle);

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                JpushLog.logInfo(TAG, "[JpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                JpushLog.logError(TAG, "[JpushReceiver]" + intent.getAction() + " connected state change to "+connected);
            } else {
                JpushLog.logInfo(TAG, "[JpushReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads each key with the getter for its stored type, because getString on an int or boolean
     * entry would yield null. The JSON in EXTRA_EXTRA is expanded into one line per inner key. An
     * empty extra is skipped, and malformed JSON logs a warning and leaves that key out.
     */
    private static String formatExtras(Bundle bundle){
        StringBuilder sb = new StringBuilder();
        Set<String> keySet = bundle.keySet();
        for (String key : keySet) {
            if(key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)){
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if(key.equals(JPushInterface.EXTRA_EXTRA)) {
                if(TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    JpushLog.logDebug(TAG, "This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();
                    while(it.hasNext()) {
                        String myKey = it.next();
                        // Each inner pair repeats the outer key, giving lines such as "key:<extra
                        // key>, value: [nurl - <url>]".
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    JpushLog.logWarn(TAG, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * 处理红包通知消息
     * @param context
     * @param bundle
     */
    private void handleRedPacketMessage(final Context context, Bundle bundle){

        String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        if(!TextUtils.isEmpty(msg)){
            final String rsaKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcMKxkfRQFOu4VlCaoFjpmkp9SwEwCpGwPUhvLKdYmgVyTd2PkEYz7L3Tos2ILOKTNToLVWg2hAk8Xj2p6moTP59IDsrty1ujwfXti/ZuuiC/GwkwueyqhPdLenxOWhiq5fQayPL85R7ht0LyvFY3z69hJnKx/MbDt4UR8EFzWgwIDAQAB";
            // Decryption sits outside the inner try, so an exception here propagates to
            // onReceive's catch. An empty result skips parsing at the check below.
            msg = RsaUtil.decryptByPublicKey(msg, rsaKey);
            LogUtils.info("jpush reciver: " + msg);

            try {
                if(!TextUtils.isEmpty(msg)) {
                    JSONObject object = new JSONObject(msg);
                    // The opt getters return "" and 0 for missing fields, so a message without
                    // msgtype reads as type 0 and is ignored.
                    String msgId = object.optString("msgid");
                    int msgType = object.optInt("msgtype");
                    String data = object.optString("data");
                    RedPacketModel redPacketModel = new RedPacketModel();
                    redPacketModel.setMsgid(msgId);
                    redPacketModel.setMsgtype(msgType);
                    // Only types 3, 4 and 10 carry a data object with an amount. Gson maps it to
                    // RedPacketData, and a null result stops processing.
                    if (msgType == 3 ||msgType ==4||msgType ==10) {
                        RedPacketModel.RedPacketData pdata = AppGlobal.getGson().fromJson(data, RedPacketModel.RedPacketData.class);
                        if (pdata != null) {
                            redPacketModel.setData(pdata);
                            // The amount is divided by 100 to give yuan, so 150 becomes 1.5.
                            final float money = redPacketModel.getData().getMoney() / 100.0F;
                            LogUtils.info("jpush reciver money : " + money);
                            // Zero or negative amounts do nothing: nothing is saved, no prompt
                            // appears and no refresh broadcast is sent.
                            if (money > 0) {

                                // 保存鼓励金信息
                                if(TextUtils.isEmpty(PrefsUtils.getString(ENCOURAGE_INFO_SP_KEY, ""))){
                                    PrefsUtils.put(ENCOURAGE_INFO_SP_KEY, "" + money);
                                }else{
                                    String items = PrefsUtils.getString(ENCOURAGE_INFO_SP_KEY, "");
                                    PrefsUtils.put(ENCOURAGE_INFO_SP_KEY, items +"="+ money);
                                }
                                // The check runs two seconds later and re-reads the preference, so
                                // if the key has been emptied in the meantime, no prompt appears.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("test", "jpush "
                                                + MainActivity.isForeground +
                                                "   " + ! TextUtils.isEmpty(PrefsUtils.getString(ENCOURAGE_INFO_SP_KEY, "")));

                                      if (!TextUtils.isEmpty(PrefsUtils.getString(ENCOURAGE_INFO_SP_KEY, ""))) {
                                              // A dialog is shown while MainActivity reports it is
                                              // in the foreground. Otherwise the user gets a
                                              // system notification.
                                              if(MainActivity.isForeground){
                                                  startEncourageDialog(context);
                                              }else{
                                                  showEncourageNotification(context);
                                              }

                                      }
                                    }
                                }, 2000);

                                // This refresh broadcast goes out immediately, before the delayed
                                // prompt.
                                Intent intent = new Intent();
                                intent.setAction("com.android.action.REFRESH_PERSON_FRG");
                                context.sendBroadcast(intent);

                            }
                        }
                    }
                }
            } catch (Throwable e) {
               // Catching Throwable covers both JSON and Gson parse failures. They are only
               // logged.
               LogUtils.info("parseMsg e" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 显示鼓励金通知
     */
    private void showEncourageNotification(Context context){
        // The manager is looked up lazily once and then cached on this receiver instance.
        if(notificationManager ==  null) {
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        builder.setContentTitle("恭喜您有一笔鼓励金到账")

                .setContentText("请点击打开"+context.getString(R.string.app_name)+"查看")
                .setWhen(0)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .build();
        // 通过builder.build()获取构造好的Notification，
        Notification notification = builder.build();
        // 再通过NotificationManager.notify去发起显示一个通知
        notificationManager.notify(NOTIFICATION_ID, notification);
        // The hint window is shown each time the notification is posted.
        HintWindowManager.getInstance().show();
    }

    /**
     *  跳转到转换的dialog页面
     * @param context
     */
    private void startEncourageDialog(final Context context){
        Intent intent = new Intent(context, GetEnGoldDialogActivity.class);
        // NEW_TASK is required because a receiver's Context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 校验通知附加数据是否有效
    private boolean hasValidNotifyExtra(Context context, Bundle bundle) {
        // Any failure leaves this false, so the notification gets cancelled. That includes a
        // missing EXTRA_EXTRA, which makes the JSON constructor throw.
        boolean hasValidNotify = false;
        try {
            JSONObject extraJson = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
            String extraURL = extraJson.optString("nurl");
            int notificationType = extraJson.optInt("ntype");
            String nChannel = extraJson.optString("nchannel");
            String adId = extraJson.optString("nadid");
            LogUtils.info(TAG, "verify nurl : " + extraURL
                    + " ; ntype : " + notificationType
                    + " ; nchannel : " + nChannel
            );
            // 类型0需匹配channel，类型1、2需有adid
            if (!TextUtils.isEmpty(extraURL)
                    && (notificationType != 0 || ChannelUtil.getChannel().equals(nChannel))
                    && (notificationType != 1 && notificationType != 2 || !TextUtils.isEmpty(adId))) {
                hasValidNotify = true;
            }

        } catch (Exception e) {
            JpushLog.logWarn(TAG, "Get notify message extra JSON error!");

        }
        return hasValidNotify;
    }


    // 打开自定义的Activity
    private void handleNotificationOpened(Context context, Bundle bundle) {
        // The channel is not re-checked here; only an empty nurl is rejected. Types other than 0,
        // 1 and 2 open nothing.
        try {
            JSONObject extraJson = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
            String extraURL = extraJson.optString("nurl");
            int notificationType = extraJson.optInt("ntype");
            String nChannel = extraJson.optString("nchannel");
            String adId = extraJson.optString("nadid");

            LogUtils.info(TAG, "nurl : " + extraURL
                    + " ; ntype : " + notificationType
                    + " ; nchannel : " + nChannel
            );
            if (!TextUtils.isEmpty(extraURL)) {
                // Type 0 hands the URL to whatever app resolves ACTION_VIEW. CLEAR_TOP is added
                // alongside NEW_TASK.
                if (notificationType == 0) {
                    Uri uri = Uri.parse(extraURL);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }else if (notificationType == 1 || notificationType ==2) {
                    // The click is reported with the ad id and code 2 before anything is opened.
                    CouponListAdapter.notifyAdStatic(context,adId, 2); // 点击报工
                    boolean canLinkParse = ClipParseUtil.canLinkParse(context);
                    // The external openUrl path is used only for type 1 when canLinkParse is true.
                    // Type 2, or type 1 without link parsing, opens the in-app browser titled with
                    // the app name.
                    if (canLinkParse && notificationType == 1) {
                        AppUtils.openUrl(context, extraURL);
                    } else {
                        BrowserActivity.start(context, extraURL, context.getResources().getString(R.string.app_name), true);
                    }
                }
            }

        } catch (Exception e) {
            JpushLog.logWarn(TAG, "Get notify message extra JSON error!");

        }
    }
}
