package com.torvovex.helper.keyboard;

/**
 * 键盘状态监听
 */
public interface KeyboardStateListener {

    /**
     * 键盘已显示
     */
    void onKeyboardShown();

    /**
     * 键盘已隐藏
     */
    void onKeyboardHidden();
}
