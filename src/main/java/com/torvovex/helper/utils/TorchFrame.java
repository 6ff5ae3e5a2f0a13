/*
 * Singleton entry point that opens TorchLightActivity with a mode and a red-packet count. show
 * stores the count in preferences and then starts the activity, so code reading "torch_key_num"
 * sees the value before the activity appears.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.content.Intent;

import com.common.cliplib.BaseTorchFrame;
import com.torvovex.helper.activity.TorchLightActivity;

/**
 * 分享领红包弹窗（TorchLightActivity）的入口，交给 ClipAgent 持有
 */
public class TorchFrame extends BaseTorchFrame {

    private static TorchFrame instance;

    private TorchFrame() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized TorchFrame getInstance() {
        if (instance == null) {
            instance = new TorchFrame();
        }
        return instance;
    }

    /**
     * 打开分享弹窗
     *
     * @param mode       TorchLightActivity 的模式（unlock / see_secret / speed_up / light / light_not_data / panic_buying）
     * @param hongbaoNum 红包个数
     */
    public void show(Context context, String mode, int hongbaoNum) {
        // ShareHelper closes the unlock dialog after sharing when this count is 10
        PrefsUtils.put("torch_key_num", hongbaoNum);
        Intent intent = new Intent(context, TorchLightActivity.class);
        // Needed because the caller's context may be a service or the application, not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extras are keyed by TorchLightActivity's own constants, which that activity reads.
        intent.putExtra(TorchLightActivity.tipForKey, mode);
        intent.putExtra(TorchLightActivity.hongbaoNumKey, hongbaoNum);
        context.startActivity(intent);
    }
}
