// Stand-in for the Umeng share SDK (com.umeng.socialize): not served by any registry; only the
// members this app calls. share() hands the text / image to the platform's own app with an
// ACTION_SEND intent when that app is installed (onStart then onResult), else reports onError.
// open() shows a simple share board listing the display-list platforms.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.f;
import com.umeng.socialize.shareboard.e;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private UMShareListener listener;
    private SHARE_MEDIA platform;
    private String text;
    private UMImage image;
    private f web;
    private AlertDialog board;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(f web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 分享面板: picking a platform goes to the board listener when one is set, otherwise shares
     * this action's content to the picked platform.
     */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = platformName(displayList[i]);
        }
        board = new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA picked = displayList[which];
                        if (boardListener != null) {
                            // Passes a new, empty e; Umeng passes the picked board item with its
                            // name and icon.
                            boardListener.a(new e(), picked);
                        } else {
                            setPlatform(picked).share();
                        }
                    }
                })
                .create();
        board.show();
    }

    public void close() {
        if (board != null) {
            board.dismiss();
        }
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        String pkg = platformPackage(platform);
        if (!isInstalled(pkg)) {
            if (listener != null) {
                listener.onError(platform, new Throwable("未安装" + ("com.tencent.mm".equals(pkg) ? "微信" : "QQ") + "客户端"));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        String shareText = text;
        if (web != null) {
            shareText = shareText == null ? web.toShareText() : shareText + " " + web.toShareText();
        }
        Uri imageUri = image == null ? null : image.toShareUri();
        if (imageUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
            intent.setType("text/plain");
        }
        if (shareText != null) {
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
        }
        intent.setPackage(pkg);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            if (listener != null) {
                listener.onError(platform, ex);
            }
            return;
        }
        // onResult comes as soon as the platform app is started, before the user has shared or
        // backed out; Umeng reports onResult only when the platform confirms the share, and calls
        // onCancel, which is never called here, when the user cancels.
        if (listener != null) {
            listener.onResult(platform);
        }
    }

    private boolean isInstalled(String pkg) {
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    private static String platformPackage(SHARE_MEDIA media) {
        switch (media) {
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            default:
                return "com.tencent.mm";
        }
    }

    private static String platformName(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            case QQ:
                return "QQ";
            default:
                return "QQ空间";
        }
    }
}
