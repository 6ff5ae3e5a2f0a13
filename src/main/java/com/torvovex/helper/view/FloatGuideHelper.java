/*
 * Coordinates the function-tab guide overlay with the views it points at. show defers creation
 * until the rows have real size, attachOverlay builds the overlay once, and the step methods
 * forward only while the guide is still open. The stored welcome flag is the shared state that
 * ends the guide for both this class and the overlay.
 */
package com.torvovex.helper.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.miaoquanmao.R;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.coupon.SubFunctionFragment;
import com.torvovex.helper.utils.PrefsUtils;

/**
 * First-run guide over the function tab's rows. It waits until the rows are laid out, then puts a
 * CouponGuideOverlay over the window:
 * step 1 the float row (status tip), step 2 the auto-find row, step 3 the manual-find row,
 * step 4 the rebate-course row, last the manual-guide entry with the close button. The overlay
 * ends the guide itself (it stores LoadingActivity.WELCOME_SHOWN_KEY); the fragment moves it on
 * with showManualStep after the auto-find switch and showRebateStep after the manual-guide dialog.
 * The overlay's confirm button hands over to the fragment's accessibility popup.
 */
public class FloatGuideHelper {

    private Activity activity;
    private SubFunctionFragment fragment;
    private RelativeLayout floatRow;
    private RelativeLayout autoRow;
    private RelativeLayout manualRow;
    private LinearLayout manualGuide;
    private LinearLayout rebateCourse;
    private CouponGuideOverlay overlay;

    public FloatGuideHelper(Activity activity, SubFunctionFragment fragment, RelativeLayout floatRow, RelativeLayout autoRow,
                            RelativeLayout manualRow, LinearLayout manualGuide, LinearLayout rebateCourse) {
        this.activity = activity;
        this.fragment = fragment;
        this.floatRow = floatRow;
        this.autoRow = autoRow;
        this.manualRow = manualRow;
        this.manualGuide = manualGuide;
        this.rebateCourse = rebateCourse;
    }

    public void show() {
        // The overlay reads the rows' screen rectangles once, so it is built after layout.
        floatRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener can fire before the row is measured or attached. It keeps waiting
                // until both are true.
                if (floatRow.getWidth() == 0 || floatRow.getWindowToken() == null) {
                    return;
                }
                // Removed on the first good pass, so later layouts never build a second overlay.
                floatRow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                attachOverlay();
            }
        });
        // Forces a layout pass, so the listener fires even if the rows were already laid out
        // before show was called.
        floatRow.requestLayout();
    }

    private void attachOverlay() {
        // The permission row sits above the manual-guide entry and is hidden once the permissions
        // are granted; the overlay then places the last step higher by its height.
        View permissionRow = floatRow.getRootView().findViewById(R.id.function_permission_ll);
        overlay = new CouponGuideOverlay(activity, autoRow, manualGuide, floatRow, manualRow, null,
                permissionRow, rebateCourse);
        // The fragment receives the overlay's callbacks, including the confirm hand-off.
        overlay.setCallback(fragment);
        overlay.attachToWindow();
    }

    /**
     * True from the moment the overlay is on the window until the guide is closed.
     */
    public boolean isShowing() {
        // False before attachOverlay has run and false after the stored flag becomes true, so the
        // step methods below are no-ops in both cases.
        return overlay != null && !PrefsUtils.getBoolean(LoadingActivity.WELCOME_SHOWN_KEY, false);
    }

    public void showManualStep() {
        if (isShowing()) {
            overlay.showManualStep();
        }
    }

    public void showRebateStep() {
        if (isShowing()) {
            overlay.showRebateStep();
        }
    }
}
