package com.common.cliplib;

import com.client.statistics.ClientStatAgent;
import com.common.cliplib.util.AppEnv;

/**
 * Base of the app's torch (点亮红包) task frame, handed to the library by ClipAgent.setTorchFrame.
 */
public abstract class BaseTorchFrame {

    /**
     * The last copied text the clipboard listener took in and that has not been handled yet.
     */
    public static String pendingData = "";

    /**
     * 上报口令任务事件: reports the task event text.
     */
    public void setCouponText(String text) {
        ClientStatAgent.onEvent(AppEnv.getContext(), "torch_task", text);
    }
}
