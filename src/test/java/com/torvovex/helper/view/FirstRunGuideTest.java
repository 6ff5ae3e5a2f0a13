/*
 * Walks the first-run guide overlay that MainActivity adds over its window step by step, checking
 * which texts each step shows and what its button opens. firstRun() builds MainActivity, waits,
 * takes the decor view's last child as the guide, and clears started activities so later started()
 * calls see only what the test caused. Steps are reached by clicking children at fixed indexes, so
 * the index constants must follow the overlay's child order. tap() instead sends real touch events
 * at a view's centre, to reach rows lying under the overlay.
 */
package com.torvovex.helper.view;

import static com.torvovex.helper.TestSupport.started;
import static com.torvovex.helper.TestSupport.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.*;
import android.widget.*;
import com.accessib.coupon.lib.CouponAccessibilityService;
import com.app.miaoquanmao.R;
import com.common.cliplib.util.TipViewController;
import com.torvovex.backend.Backend;
import com.torvovex.helper.TestSupport;
import com.torvovex.helper.activity.*;
import com.torvovex.helper.utils.PrefsUtils;
import com.yn.rebate.activity.RedPackageActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The first-run guide over the home tab (J30-J32) and how its steps move on. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunGuideTest {
    // children of the guide layout, in the order CouponGuideOverlay adds them
    private static final int NEXT = 2, CONFIRM = 5, MANUAL = 8, REBATE = 11, CLOSE_TOP = 14, CLOSE_BOTTOM = 17;
    /**
     * Built afresh before each test, together with the guide overlay taken from its window.
     */
    private MainActivity main;
    private ViewGroup guide;

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void firstRun() throws Exception {
        // Renews the TipViewController instance before MainActivity is built.
        TestSupport.fresh(TipViewController.class, "mInstance");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits 500 ms before the decor view is read, so the guide has time to be added.
        settle(500);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The guide is found as the last child, so it must be the most recently added view.
        guide = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The visible texts of the guide. */
    private String shown() {
        StringBuilder sb = new StringBuilder();
        // Only visible TextViews count, each followed by |; a null guide gives an empty string.
        for (int i = 0; guide != null && i < guide.getChildCount(); i++) {
            View v = guide.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
                sb.append(((TextView) v).getText()).append('|');
            }
        }
        return sb.toString();
    }

    private void tap(View target) {
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // Aims at the centre in screen coordinates, so the hit depends on the real layout
        // positions.
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart, both sent through the decor view, form a click that the
        // guide can pass on or consume.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(0);
    }

    private void manualGuideDialogCloses() {
        // started(100) waits for the started intent; the dialog must carry is_guide true, and
        // destroying it is what lets the guide go on to the rebate step.
        Intent open = started(100);
        assertEquals(ManualGuideDialogActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("is_guide", false));
        Robolectric.buildActivity(ManualGuideDialogActivity.class, open).setup().destroy();
        settle(0);
    }

    /** Step 2's confirm opens the accessibility popup; closing it moves the guide on. */
    private void confirm() {
        guide.getChildAt(CONFIRM).performClick();
        // The popup is found as the application's latest PopupWindow, so no other popup may open
        // between the click and this lookup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.go).performClick();
    }

    @Test // J30
    public void firstRunStartsGuideOnStatusStep() {
        // The first step shows only the status text and the i_know_tv label.
        assertEquals(main.getString(R.string.status_tv) + "|" + main.getString(R.string.i_know_tv) + "|", shown());
    }

    @Test // J31
    public void guideWalksItsSteps() {
        guide.getChildAt(NEXT).performClick();
        assertTrue(shown().startsWith(main.getString(R.string.auto_tv)));
        guide.getChildAt(CONFIRM).performClick();
        assertTrue(shown().startsWith(main.getString(R.string.auto_tv))); // the popup comes first
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_open_access).performClick();
        // btn_open_access leads to accessibility settings and does not close the popup.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started(100).getAction());
        popup.getContentView().findViewById(R.id.go).performClick();
        assertFalse(popup.isShowing());
        assertTrue(shown().startsWith(main.getString(R.string.manual_tv)));
        guide.getChildAt(MANUAL).performClick();
        // While the manual dialog is open, the guide shows no text at all.
        assertEquals("", shown());
        manualGuideDialogCloses();
        assertTrue(shown().startsWith(main.getString(R.string.rebate_tv)));
        guide.getChildAt(REBATE).performClick();
        assertEquals(main.getString(R.string.taobao_tv) + "|" + main.getString(R.string.i_know_tv) + "|", shown());
        assertEquals(View.VISIBLE, guide.getChildAt(CLOSE_TOP).getVisibility()); // permission row shown: close on top
    }

    @Test // J32
    public void closingGuideStoresFirstRunDone() {
        guide.getChildAt(NEXT).performClick();
        confirm();
        guide.getChildAt(MANUAL).performClick();
        manualGuideDialogCloses();
        guide.getChildAt(REBATE).performClick();
        guide.getChildAt(CLOSE_TOP).performClick();
        // Closing after the last step stores WELCOME_SHOWN_KEY, detaches the guide, and after
        // settling starts RedPackageActivity.
        assertTrue(PrefsUtils.getBoolean(LoadingActivity.WELCOME_SHOWN_KEY, false));
        assertEquals(null, guide.getParent());
        settle(0);
        assertNotNull(TestSupport.started(RedPackageActivity.class));
    }

    @Test
    public void tapInAutoRowHoleSwitchesAndMovesToManualStep() {
        // Listing the app's service as enabled makes the tap switch access_open on directly, with
        // no popup.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                main.getPackageName() + "/" + CouponAccessibilityService.class.getName());
        guide.getChildAt(NEXT).performClick();
        tap(main.findViewById(R.id.function_auto_rl));
        assertTrue(PrefsUtils.getBoolean("access_open", false));
        assertTrue(shown().startsWith(main.getString(R.string.manual_tv)));
    }

    @Test
    public void accessibilityPopupClosedMovesToManualStep() {
        guide.getChildAt(NEXT).performClick();
        tap(main.findViewById(R.id.function_auto_rl)); // service off: the popup comes first
        assertTrue(shown().startsWith(main.getString(R.string.auto_tv)));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.go).performClick();
        assertTrue(shown().startsWith(main.getString(R.string.manual_tv)));
    }

    @Test
    public void closeTipsGoBelowWhenPermissionRowIsHidden() {
        // Hiding the permission row before the walk makes the last step show its close tip below
        // instead of on top.
        main.findViewById(R.id.function_permission_ll).setVisibility(View.GONE);
        guide.getChildAt(NEXT).performClick();
        confirm();
        guide.getChildAt(MANUAL).performClick();
        manualGuideDialogCloses();
        guide.getChildAt(REBATE).performClick();
        assertEquals(View.VISIBLE, guide.getChildAt(CLOSE_BOTTOM).getVisibility());
        assertFalse(guide.getChildAt(CLOSE_TOP).getVisibility() == View.VISIBLE);
    }
}
