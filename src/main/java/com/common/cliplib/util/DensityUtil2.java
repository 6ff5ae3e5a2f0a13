package com.common.cliplib.util;

/**
 * dp to px with the density of AppEnv's context.
 */
public class DensityUtil2 {

    public static int dp2px(int dp) {
        float density = AppEnv.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
