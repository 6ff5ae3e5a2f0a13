/*
 * A single static field shared by the whole process; it resets to 0 on every process start.
 */
package com.yn.rebate.popup;

/**
 * 弹窗计时：记录上一次弹窗显示的时间（毫秒），0 表示本进程还未显示过。
 */
public class PopupTimer {
    public static long lastShowTime = 0L;
}
