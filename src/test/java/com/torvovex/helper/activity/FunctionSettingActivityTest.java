/*
 * Robolectric tests for FunctionSettingActivity, a screen of on/off rows whose switches mirror
 * boolean prefs kept in PrefsUtils. Each test first puts prefs or shadow state in place (overlay
 * permission, notification permission, resolvable intents), because the activity reads them while
 * it is set up. It then builds the screen with settings(), taps a row, and checks the stored pref,
 * the switch, a dialog, a broadcast or the intent started. Both tap and settings call
 * TestSupport.settle after acting, so every check runs after that step. confirmedOff is shared by
 * the switches whose turning off must be confirmed in a dialog.
 */
package com.torvovex.helper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.common.cliplib.util.TipViewController;
import com.torvovex.backend.Backend;
import com.torvovex.helper.Screens;
import com.torvovex.helper.TestSupport;
import com.torvovex.helper.utils.PrefsUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FunctionSettingActivityTest {
    /**
     * The Robolectric application, used to reach the shadowed package and notification managers
     * and for the package name.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        // Started once for the whole class, before any screen is built.
        Backend.start();
    }

    /**
     * Runs create, start and resume through setup, then settles with TestSupport before returning,
     * so callers read the activity after that step.
     */
    private static ActivityController<FunctionSettingActivity> settings() {
        ActivityController<FunctionSettingActivity> c = Robolectric.buildActivity(FunctionSettingActivity.class).setup();
        TestSupport.settle(0);
        return c;
    }

    /**
     * Reads the checked state of the SwitchCompat with that id; a ClassCastException here means
     * the id names some other kind of view.
     */
    private static boolean on(Activity a, int id) {
        return ((SwitchCompat) a.findViewById(id)).isChecked();
    }

    /**
     * Returns otherwise when the key is unset, so callers pass the opposite of the value they
     * expect: pref("notify_open", true) can only be false if false was actually stored.
     */
    private static boolean pref(String key, boolean otherwise) {
        return PrefsUtils.getBoolean(key, otherwise);
    }

    /**
     * Clicks the view with that id and settles, so the pref, dialog or intent the click causes is
     * visible to the next assert.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.settle(0);
    }

    /**
     * Reads a TextView's text under any root, such as the activity's decor view or a dialog's.
     */
    private static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** J15: home/up acts as back; touching outside the focused field hides the keyboard. */
    @Test
    public void commonScreenBehaviour() {
        FunctionSettingActivity a = settings().get();
        // A field is added to the content view so there is a focused EditText whose bounds the two
        // touches can be measured against.
        EditText field = new EditText(a);
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(field, new ViewGroup.LayoutParams(200, 60));
        // Settled with 100 so the field is laid out before its location is read.
        TestSupport.settle(100);
        field.requestFocus();
        shadowOf(a).setCurrentFocus(field); // the shadow keeps its own focus record
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);
        int[] at = new int[2];
        field.getLocationInWindow(at);
        // A touch at (x+100, y+30) from the field's top-left corner falls inside its 200x60
        // bounds, so the keyboard must stay shown.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 30, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // At (x+300, y+600) the touch lands outside the field, which must hide the keyboard.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 300, at[1] + 600, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // The home item must be handled (true) and must finish the screen as back would.
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(a.isFinishing());
    }

    /** J48: the switches show the stored prefs; leaving derives the mode flags; the toolbar closes. */
    @Test
    public void switchesShowStoredStateAndLeavingDerivesModes() {
        // Overlay permission is granted so the float switch can show as on.
        ShadowSettings.setCanDrawOverlays(true);
        // The prefs are stored before settings() because the switches read them during setup;
        // notify and float are not set here and must still show as on.
        PrefsUtils.put("copy_auto_open", false);
        PrefsUtils.put("show_running_open", false);
        PrefsUtils.put("is_main_auto_open", true);
        ActivityController<FunctionSettingActivity> c = settings();
        FunctionSettingActivity a = c.get();
        assertFalse(on(a, R.id.funsetting_manual_clicl_switch));
        assertFalse(on(a, R.id.funsetting_runing_click_switch));
        assertTrue(on(a, R.id.funsetting_auto_click_switch));
        assertTrue(on(a, R.id.funsetting_notify_click_switch));
        assertTrue(on(a, R.id.funsetting_float_click_switch));
        // Pausing derives the mode flags: with is_main_auto_open true, access_open becomes true
        // and xposed_open false.
        c.pause();
        assertTrue(pref("access_open", false));
        assertFalse(pref("xposed_open", true));
        // Changing the input and pausing again shows that access_open follows is_main_auto_open on
        // every pause, not only the first.
        PrefsUtils.put("is_main_auto_open", false);
        c.resume().pause();
        assertFalse(pref("access_open", true));
        // Screens.navigate drives the toolbar's navigation, which must close the screen.
        Screens.navigate(a);
        assertTrue(a.isFinishing());
    }

    /** J49, J50: without the framework the Xposed row is hidden, xposed_first cleared, and turning it on refused. */
    @Test
    public void xposedRowWithoutTheFramework() {
        // Set to true first, so the assert below shows that setup cleared it.
        PrefsUtils.put("xposed_first", true);
        FunctionSettingActivity a = settings().get();
        assertEquals(View.GONE, a.findViewById(R.id.funsetting_xposed_click_rl).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.funsetting_xposed_click_drivider).getVisibility());
        assertFalse(pref("xposed_first", true));
        // The hidden row's click handler still runs: the refusal is shown in a snackbar and the
        // switch stays off.
        tap(a, R.id.funsetting_xposed_click_rl);
        assertEquals(a.getString(R.string.xposed_not_frame_hit), shown(a.getWindow().getDecorView(), R.id.snackbar_text));
        assertFalse(on(a, R.id.funsetting_xposed_click_switch));
    }

    /** Turning a switch off asks first: cancel keeps the pref, confirm stores it; turning on needs no confirm. */
    private static void confirmedOff(int row, String key) {
        // The first tap turns the switch off, so it must ask first; cancelling leaves the pref
        // unset or true, and pref(key, true) accepts either.
        FunctionSettingActivity a = settings().get();
        tap(a, row);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("关闭意味着您需要手动领券，是否需要继续关闭？", shown(ask.getWindow().getDecorView(), R.id.simple_dialog_message));
        assertEquals("取消", shown(ask.getWindow().getDecorView(), R.id.simple_dialog_negative));
        ask.findViewById(R.id.simple_dialog_negative).performClick();
        TestSupport.settle(0);
        assertFalse(ask.isShowing());
        assertTrue(pref(key, true));
        // The second tap asks again, and confirming writes false, which pref(key, true) can only
        // return if it was stored.
        tap(a, row);
        ask = ShadowDialog.getLatestDialog();
        assertEquals("确认", shown(ask.getWindow().getDecorView(), R.id.simple_dialog_positive));
        ask.findViewById(R.id.simple_dialog_positive).performClick();
        assertFalse(pref(key, true));
        // Dialogs are reset so that a null latest dialog after the third tap proves that turning
        // the switch on showed none.
        ShadowDialog.reset();
        tap(a, row);
        // The third tap turns the switch back on with no dialog, and the pref must now be stored
        // true.
        assertTrue(ShadowDialog.getLatestDialog() == null && pref(key, false));
    }

    /** J51: the auto-claim switch. */
    @Test
    public void autoClaimSwitch() {
        // Passes the row to tap and the pref key its dialog guards.
        confirmedOff(R.id.funsetting_auto_click_rl, "auto_open");
    }

    /** J52: the copy auto-open switch. */
    @Test
    public void copyAutoOpenSwitch() {
        confirmedOff(R.id.funsetting_manual_clicl_rl, "copy_auto_open");
    }

    /** J53: with notification permission the switch toggles and broadcasts; without it the system settings open. */
    @Test
    public void notificationSwitch() {
        FunctionSettingActivity a = settings().get();
        // With notifications allowed, the tap turns the switch off, stores false and sends the
        // cancel broadcast.
        tap(a, R.id.funsetting_notify_click_rl);
        assertFalse(pref("notify_open", true));
        assertTrue(Screens.sent("com.app.miaoquanmao.brocast.helper.NOTIFY_CANCEL"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // With notifications denied, the next tap, which would turn the switch on, instead shows a
        // toast and opens the app's notification settings.
        notifications.setNotificationsEnabled(false);
        tap(a, R.id.funsetting_notify_click_rl);
        assertEquals("请打开通知栏权限", ShadowToast.getTextOfLatestToast());
        // The settings screen is found by the end of its component class name, and its intent must
        // carry this package under app_package.
        Intent open = TestSupport.started(i -> i.getComponent() != null
                && i.getComponent().getClassName().endsWith("AppNotificationSettingsActivity"));
        assertEquals(app.getPackageName(), open.getStringExtra("app_package"));
        notifications.setNotificationsEnabled(true);
        // Returning with request code 122 after permission is granted turns both the pref and the
        // switch on.
        a.onActivityResult(122, Activity.RESULT_OK, null);
        assertTrue(pref("notify_open", false));
        assertTrue(on(a, R.id.funsetting_notify_click_switch));
    }

    /** J54: with overlay permission the ball switch toggles and broadcasts; without it the overlay settings open. */
    @Test
    public void floatingBallSwitch() {
        ShadowSettings.setCanDrawOverlays(true);
        FunctionSettingActivity a = settings().get();
        tap(a, R.id.funsetting_float_click_rl);
        assertFalse(pref("show_float_open", true));
        assertTrue(Screens.sent("com.app.miaoquanmao.brocast.helper.SHOW_FLOAT_CLOSE"));
        // Whether the ball is already shown decides the expected broadcast below: SHOW_FLOAT_OPEN
        // must be sent only when it is not shown.
        boolean ballShown = TipViewController.getInstance().isShowView();
        tap(a, R.id.funsetting_float_click_rl);
        assertTrue(pref("show_float_open", false));
        assertEquals(!ballShown, Screens.sent("com.app.miaoquanmao.brocast.helper.SHOW_FLOAT_OPEN"));

        // With overlay permission revoked and the pref stored false, a new screen shows the switch
        // off; the tap stores true yet opens the overlay permission screen for this package.
        ShadowSettings.setCanDrawOverlays(false);
        PrefsUtils.put("show_float_open", false);
        a = settings().get();
        assertFalse(on(a, R.id.funsetting_float_click_switch));
        tap(a, R.id.funsetting_float_click_rl);
        assertTrue(pref("show_float_open", false));
        Intent open = TestSupport.started(i -> Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.getAction()));
        assertEquals(Uri.parse("package:" + app.getPackageName()), open.getData());
    }

    /** J55: the running-tip switch stores its pref. */
    @Test
    public void runningTipSwitch() {
        FunctionSettingActivity a = settings().get();
        // The first tap stores false and the second stores true; each read uses the opposite
        // default, so a pref that was never written fails.
        tap(a, R.id.funsetting_runing_click_rl);
        assertFalse(pref("show_running_open", true));
        tap(a, R.id.funsetting_runing_click_rl);
        assertTrue(pref("show_running_open", false));
    }

    /** J56: the QQ-group row shows only when QQ can take the link, and opens it. */
    @Test
    public void qqGroupRow() {
        // No app can take the link yet, so setup hides the row.
        assertEquals(View.GONE, settings().get().findViewById(R.id.funsetting_connect_click_rl).getVisibility());
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "com.tencent.mobileqq.JumpActivity";
        // Registering a ResolveInfo for a data-only intent with that URI makes the link
        // resolvable, so the next new screen shows the row.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent().setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr")), qq);
        FunctionSettingActivity a = settings().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.funsetting_connect_click_rl).getVisibility());
        tap(a, R.id.funsetting_connect_click_rl);
        Intent open = TestSupport.started(i -> i.getData() != null && "mqqopensdkapi".equals(i.getData().getScheme()));
        // Only the end of the query is checked: k= with its equals sign URL-encoded as %3D.
        assertTrue(open.getDataString().endsWith("k%3DYOUR_QQ_GROUP_KEY"));
    }

    /** J57: the about dialog names the version and closes with 确认. */
    @Test
    public void aboutDialog() {
        FunctionSettingActivity a = settings().get();
        // The about dialog uses the simple dialog layout; its message must include 1.1.4 and must
        // not include the second text checked below.
        tap(a, R.id.funsetting_about_click_rl);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.about), shown(about.getWindow().getDecorView(), R.id.simple_dialog_title));
        assertTrue(shown(about.getWindow().getDecorView(), R.id.simple_dialog_message).contains("1.1.4"));
        assertFalse(shown(about.getWindow().getDecorView(), R.id.simple_dialog_message).contains("@酷安"));
        // On this dialog the closing button is simple_dialog_negative.
        about.findViewById(R.id.simple_dialog_negative).performClick();
        TestSupport.settle(0);
        assertFalse(about.isShowing());
    }
}
