/*
 * Drives sharing through the UMeng ShareAction API for one Activity: a board where the user picks
 * a platform, direct shares to a given platform, and a bitmap share. Platforms are offered only
 * when their app key and secret string resources are both non-empty. Every share except
 * shareBitmap reports through ShareCallback, which acts on a scene string: for WEIXIN_CIRCLE
 * results it may write preferences, finish the Activity, notify the OnShareFinishedListener last
 * passed to startPromoShare, or send a request through xUtils. The listener field is read when
 * each share is built, so it must be set before the share it should hear about starts.
 */
package com.torvovex.helper.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.miaoquanmao.R;
import com.common.cliplib.network.data.RedCode;
import com.common.cliplib.network.http.RedCodeParams;
import com.common.cliplib.network.http.RedCodeResponse;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.ChannelUtil;
import com.common.cliplib.util.NetWork;
import com.common.cliplib.util.UserUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.yn.rebate.storage.UserInfoStore;
import com.torvovex.helper.network.http.TorchShareParams;
import com.torvovex.helper.network.http.TorchShareResponse;

import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 分享相关
 */

public class ShareHelper {

    private ShareHelper helper;
    private ShareAction shareAction;
    /**
     * Host Activity; it is used for resources, for building every ShareAction, and is handed to
     * each ShareCallback, which may finish it.
     */
    private Activity activity;

    /**
     * Set only by startPromoShare and passed to every ShareCallback built later, so openShareBoard
     * shares also notify the last listener given.
     */
    private OnShareFinishedListener listener;

    /**
     * Told true after a scene-specific WEIXIN_CIRCLE share succeeds; the shown code never passes
     * false.
     */
    public interface OnShareFinishedListener {
        public void onShareFinished(boolean status);
    }

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 打开 UMeng 分享面板
     */
    public void openShareBoard() {
        // A new ShareAction is built on each call, so platform choices reflect the current
        // resources.
        setupShareAction();
        if (null != shareAction) {
            shareAction.open();
        }
    }

    /**
     * 关闭分享面板
     */
    public void closeShareBoard() {
        if (null != shareAction) {
            shareAction.close();
        }
    }

    /**
     * Builds the board with WEIXIN and WEIXIN_CIRCLE when both WeChat strings are set, then QQ and
     * QZONE when both QQ strings are set, in that order. Picking a platform shares the stored
     * image under the "code" scene. With no platform available, shareAction is left as it was, so
     * on a first call it stays null and openShareBoard shows nothing.
     */
    private void setupShareAction() {
        List<SHARE_MEDIA> shareMediaList = new ArrayList<>();
        String wechatKey = activity.getString(R.string.WECHAT_ID);
        String wechatSecret = activity.getString(R.string.WECHAT_SECRET);
        String qqKey = activity.getString(R.string.QQ_ID);
        String qqSecret = activity.getString(R.string.QQ_KEY);
        if (!TextUtils.isEmpty(wechatKey) && !TextUtils.isEmpty(wechatSecret)) {
            shareMediaList.add(SHARE_MEDIA.WEIXIN);
            shareMediaList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        if (!TextUtils.isEmpty(qqKey) && !TextUtils.isEmpty(qqSecret)) {
            shareMediaList.add(SHARE_MEDIA.QQ);
            shareMediaList.add(SHARE_MEDIA.QZONE);
        }
        if (shareMediaList.size() != 0) {
            SHARE_MEDIA[] shareMedias = shareMediaList.toArray(new SHARE_MEDIA[shareMediaList.size()]);
            shareAction = new ShareAction(activity).setDisplayList(shareMedias)
                    .setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void a(com.umeng.socialize.shareboard.e platform, SHARE_MEDIA share_media) {
                            shareImage("code", share_media);
                        }
                    });
        } else {
            LogUtils.e("share key is empty");
        }
    }


    /**
     * Per-share listener; scene picks the follow-up action, and only a WEIXIN_CIRCLE success
     * triggers one.
     */
    private static class ShareCallback implements UMShareListener {
        private OnShareFinishedListener listener;
        private Activity activity;
        /**
         * The constructor always replaces this default with the given scene.
         */
        private String scene = "code";

        private ShareCallback(Activity activity, String scene, OnShareFinishedListener listener) {
            this.listener = listener;
            this.activity = activity;
            this.scene = scene;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(activity.getApplicationContext(), getPlatformName(share_media) + "分享成功", Toast.LENGTH_SHORT).show();
            // All scene actions are tied to WEIXIN_CIRCLE; a success on any other platform only
            // gets a hint for the "code" scene.
            if (SHARE_MEDIA.WEIXIN_CIRCLE == share_media) {
                if ("code".equals(scene)) {
                    requestRedCode();
                } else if ("unlock".equals(scene)) {
                    PrefsUtils.put("unlock", true);
                    int num = PrefsUtils.getInt("torch_key_num", 0);
                    // The Activity closes only when the stored torch_key_num is exactly 10; any
                    // other count leaves it open.
                    if (num == 10) {
                        activity.finish();
                    }
                } else if ("see_secret".equals(scene)) {
                    //查看秘籍
                    PrefsUtils.put("see_secret", true);
                    if (listener != null) {
                        listener.onShareFinished(true);
                    }
                } else if ("speed_up".equals(scene)) {
                    // The request is sent before finish; its callbacks show Toasts on the
                    // application context, so they still work after the Activity is gone.
                    requestTorchShare();
                    activity.finish();
                } else if ("light".equals(scene)) {
                    PrefsUtils.put("light", true);
                    // For "light" and "panic_buying" the preference is written and the Activity is
                    // finished before the listener is told.
                    activity.finish();
                    if (listener != null) {
                        listener.onShareFinished(true);
                    }
                } else if ("panic_buying".equals(scene)) {
                    PrefsUtils.put("panic_buying", true);
                    activity.finish();
                    if (listener != null) {
                        listener.onShareFinished(true);
                    }
                }
            } else {
                if ("code".equals(scene)) {
                    Toast.makeText(activity.getApplicationContext(), "选择分享到微信朋友圈才能获得红包码哦~", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(activity.getApplicationContext(), getPlatformName(share_media) + "分享失败", Toast.LENGTH_SHORT).show();
            if (throwable != null) {
                LogUtils.d("throw", "throw:" + throwable.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(activity.getApplicationContext(), "取消 " + getPlatformName(share_media) + " 分享", Toast.LENGTH_SHORT).show();
        }

        /**
         * Returns an empty string for any platform other than the four offered, so messages then
         * start without a name.
         */
        private String getPlatformName(SHARE_MEDIA share_media) {
            String name = "";
            switch (share_media) {
                case WEIXIN:
                    name = "微信好友";
                    break;
                case WEIXIN_CIRCLE:
                    name = "朋友圈";
                    break;
                case QQ:
                    name = "QQ";
                    break;
                case QZONE:
                    name = "QQ空间";
                    break;
            }
            return name;
        }

        /**
         * Posts a red-code request with the timestamp, codetype 2, MAC, version and channel; the
         * IMEI and the stored wechat_num are added only when present. The response is only logged.
         */
        private void requestRedCode() {
            RedCodeParams params = new RedCodeParams("http://red.backend.example/api.php/red/getcode");
            params.setTimestamp(System.currentTimeMillis());
            String imei = NetWork.getImei(activity);
            if (null != imei) {
                params.setImei(imei);
            }
            String wechatNum = PrefsUtils.getString("wechat_num", null);
            if (!TextUtils.isEmpty(wechatNum)) {
                params.setWeixinnumber(wechatNum);
            }
            params.setCodetype(2);
            params.setMac(NetWork.getMac(activity));
            params.setVersion(NetWork.getVersionName(activity));
            ChannelUtil.addChannel(params, 0);
            x.http().post(params, new SimpleCallback<RedCodeResponse>() {
                @Override
                public void onSuccess(RedCodeResponse result) {
                    handleRedCodeResponse(result);
                }

                public void handleRedCodeResponse(RedCodeResponse response) {
                    if (null != response) {
                        RedCode data = response.getData();
                        String redCodeText = "";
                        if (null != data) {
                            redCodeText = data.toString();
                        }
                        LogUtils.d("redCode", "share get code :" + response.isState() + "," + response.getMsg() + " , " + redCodeText);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.d("redCode", "share get code error");
                }
            });
        }

        /**
         * Sends a GET whose uwx value is "and_" + user id + "_" + torch_key_uid_add, for example
         * user 123 with no stored count gives "and_123_0".
         */
        private void requestTorchShare() {
            int uidAdd = PrefsUtils.getInt("torch_key_uid_add", 0);
            TorchShareParams params = new TorchShareParams();
            String uid = "and_" + UserUtil.getInstance(activity).getUserId() + "_" + uidAdd;
            params.setUwx(uid);
            x.http().get(params, new SimpleCallback<TorchShareResponse>() {
                @Override
                public void onSuccess(TorchShareResponse result) {
                    handleTorchShareResponse(result);
                }

                public void handleTorchShareResponse(TorchShareResponse response) {
                    // The success message is shown for any response that reaches onSuccess; the
                    // response body is not read.
                    Toast.makeText(activity.getApplicationContext(), "亲～分享成功，您的红包将会加速点亮！", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(activity.getApplicationContext(), "亲～分享失败，请重试！", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Stores the listener for this share, then shares the stored image straight to WEIXIN_CIRCLE
     * under the given scene. The scene also selects a promoArticles entry: unlock 0, see_secret 1,
     * speed_up 2, light 3, panic_buying 4; any other scene keeps url and title empty.
     */
    public void startPromoShare(final String scene, OnShareFinishedListener listener) {
        this.listener = listener;
        String url = "";
        String title = "";
        if ("unlock".equals(scene)) {
            url = promoArticles[0].first;
            title = promoArticles[0].second;
        } else if ("see_secret".equals(scene)) {
            url = promoArticles[1].first;
            title = promoArticles[1].second;
        } else if ("speed_up".equals(scene)) {
            url = promoArticles[2].first;
            title = promoArticles[2].second;
        } else if ("light".equals(scene)) {
            url = promoArticles[3].first;
            title = promoArticles[3].second;
        } else if ("panic_buying".equals(scene)) {
            url = promoArticles[4].first;
            title = promoArticles[4].second;
        }
        shareImage(scene, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    /**
     * Returns 0 to 5 inclusive, using a new Random on each call.
     */
    public static int randomPromoIndex() {
        Random random = new Random();
        return random.nextInt(6);
    }

    /**
     * Shares url as a web-page media with title as its text and the share_pic_thumb drawable as
     * its image, straight to one platform, with the scene follow-up from ShareCallback.
     */
    private void shareWebPage(String url, String title, final String scene, SHARE_MEDIA platform) {
        com.umeng.socialize.media.f web = new com.umeng.socialize.media.f(url);
        web.b(title);
        UMImage image = new UMImage(activity, R.drawable.share_pic_thumb);
        web.a(image);
        web.a(title);
        new ShareAction(activity).withText(title).withMedia(web).setPlatform(platform)
                .setCallback(new ShareCallback(activity, scene, listener))
                .share();
    }

    private void shareImage(String scene, SHARE_MEDIA platform) {
        // Path of a stored image file read from UserInfoStore; when it is empty the bundled
        // share_pic drawable is shared instead.
        String path = UserInfoStore.getInstance().getCode(2);
        UMImage image;
        if (!TextUtils.isEmpty(path)) {
            image = new UMImage(activity,
                    new File(path));
        } else {
            image = new UMImage(activity, R.drawable.share_pic);
        }

        // No board is shown here: the share goes directly to the given platform.
        new ShareAction(activity).withMedia(image).setPlatform(platform)
                .setCallback(new ShareCallback(activity, scene, listener))
                .share();
    }

    /**
     * 分享图片
     *
     * @param bitmap
     */
    public void shareBitmap(Bitmap bitmap) {
        // Same platform rules as setupShareAction, but opens a board for the given bitmap whose
        // callback only logs and takes no scene action.
        List<SHARE_MEDIA> shareMediaList = new ArrayList<>();
        String wechatKey = activity.getString(R.string.WECHAT_ID);
        String wechatSecret = activity.getString(R.string.WECHAT_SECRET);
        String qqKey = activity.getString(R.string.QQ_ID);
        String qqSecret = activity.getString(R.string.QQ_KEY);
        if (!TextUtils.isEmpty(wechatKey) && !TextUtils.isEmpty(wechatSecret)) {
            shareMediaList.add(SHARE_MEDIA.WEIXIN);
            shareMediaList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        if (!TextUtils.isEmpty(qqKey) && !TextUtils.isEmpty(qqSecret)) {
            shareMediaList.add(SHARE_MEDIA.QQ);
            shareMediaList.add(SHARE_MEDIA.QZONE);
        }
        // Logs the QQ key but only whether the secret is empty, so the secret itself never reaches
        // the log.
        LogUtils.d("share bitmap 71 " + qqKey + " qqkey " + (TextUtils.isEmpty(qqSecret) ? "empty" : "***"));
        if (shareMediaList.size() != 0) {
            SHARE_MEDIA[] shareMedias = shareMediaList.toArray(new SHARE_MEDIA[shareMediaList.size()]);
            UMImage image = new UMImage(activity, bitmap);
            LogUtils.d("share bitmap 74 " + image);
            new ShareAction(activity).withMedia(image).setDisplayList(shareMedias)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                            LogUtils.d("share bitmap onStart");
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            LogUtils.d("share bitmap onResult");
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            LogUtils.d("share bitmap onError " + throwable);
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            LogUtils.d("share bitmap onCancel");
                        }
                    }).open();
        } else {
            LogUtils.e("share key is empty");
        }
    }

    /**
     * Five URL and title pairs indexed by startPromoShare; their order must match its scene
     * mapping.
     */
    private static Pair<String, String>[] promoArticles = new Pair[]{
            new Pair<String, String>("http://mp.weixin.qq.com/s/Ar4s-4QTaVCtwlo7hoMO2w", "不怕封号了，看我如何玩转双十一火炬红包"),
            new Pair<String, String>("http://mp.weixin.qq.com/s/TNVwwNuaGWWuuWOKU8k-Mw", "稀有红包秘籍来啦！！！"),
            new Pair<String, String>("http://mp.weixin.qq.com/s/8uJS_6yOlkCBHgatJNF2sA", "双十一神器，一键点亮所有某淘某宝的所有红包"),
            new Pair<String, String>("http://mp.weixin.qq.com/s/XWIURaNiAZx46oHeJ6TJTQ", "玩转双十一，我用有券助手，一键点亮神器"),
            new Pair<String, String>("http://mp.weixin.qq.com/s/L9Dsgt-G5ePowyU7j28PZw", "双十一秒杀一元商品，快人一步！"),

    };
}
