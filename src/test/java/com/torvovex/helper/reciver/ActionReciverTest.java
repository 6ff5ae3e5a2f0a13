/*
 * Drives the three action buttons of the running notification and the receiver's broadcasts under
 * Robolectric, checking which screen each tap opens, which preferences it sets and whether a UI
 * refresh broadcast goes out. Before every test, fresh() renews the NotificationHelper and
 * TipViewController instances. tap() then posts the notification, fires one action's PendingIntent
 * and lets the queued work run. refreshSent() looks only at broadcasts recorded after tap()
 * cleared the list, so it tells whether that tap alone asked for a refresh.
 */
package com.torvovex.helper.reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.common.cliplib.util.TipViewController;
import com.torvovex.helper.TestSupport;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.OpenPermissionActivity;
import com.torvovex.helper.utils.NotificationHelper;
import com.torvovex.helper.utils.PrefsUtils;
import com.yn.rebate.Kit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** J87-J90: the buttons of the running notification and the switches' broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ActionReciverTest {
    /**
     * The id the shown notification is read under; if it differed from the id NotificationHelper
     * posts with, getNotification would give null and every action lookup would fail.
     */
    private static final int ID = 0x10;

    @Before
    public void fresh() {
        // Runs before each test, so a switch label or floating ball left by one case cannot change
        // the next; the second call names the field mInstance that holds the TipViewController
        // instance.
        TestSupport.fresh(NotificationHelper.class);
        TestSupport.fresh(TipViewController.class, "mInstance");
    }

    private static NotificationManager nm() {
        return (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps button i (0 auto find, 1 manual find, 2 floating window) of the shown notification. */
    private static void tap(int button) throws Exception {
        // Posting first makes sure the action array exists and its labels reflect the current
        // preferences, such as the (开) marker checked after a manual-find tap.
        NotificationHelper.getInstance(TestSupport.app()).showNotification();
        PendingIntent p = shadowOf(nm()).getNotification(ID).actions[button].actionIntent;
        // Clearing before send() means refreshSent() sees only the broadcasts this tap caused.
        shadowOf(TestSupport.app()).clearBroadcastIntents();
        p.send();
        // Lets the work queued by the broadcast run before the caller checks its effects.
        TestSupport.settle(0);
    }

    private static boolean refreshSent() {
        for (Intent i : shadowOf(TestSupport.app()).getBroadcastIntents()) {
            if ("com.android.action.REFRESH_UI".equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void j87_autoFindGuidesToAccessibilityOrOpensMain() throws Exception {
        // With is_main_auto_open unset, auto find leads to accessibility settings with a toast,
        // stores access_open and asks for a refresh.
        tap(0);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(TestSupport.app()).getNextStartedActivity().getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("辅助功能（无障碍）服务"));
        assertTrue(PrefsUtils.getBoolean("access_open", false));
        assertTrue(refreshSent());

        // Once is_main_auto_open is true, the same button opens MainActivity instead.
        PrefsUtils.put("is_main_auto_open", true);
        tap(0);
        assertNotNull(TestSupport.started(MainActivity.class));
    }

    @Test
    public void j88_manualFindSwitchesOnThenOpensMain() throws Exception {
        // copy_open starts false, so the first tap switches manual find on without opening
        // MainActivity and relabels button 1.
        PrefsUtils.put("copy_open", false);
        tap(1);
        assertTrue(PrefsUtils.getBoolean("copy_open", false));
        assertNull(TestSupport.started(MainActivity.class));
        assertTrue(refreshSent());
        assertTrue(shadowOf(nm()).getNotification(ID).actions[1].title.toString().contains("(开)"));

        // With the switch already on, the second tap opens MainActivity.
        tap(1);
        assertNotNull(TestSupport.started(MainActivity.class));
    }

    @Test
    public void j89_floatButtonAsksForOverlayPermission() throws Exception {
        // Without overlay permission, the float button sends the user to the overlay settings for
        // this package.
        ShadowSettings.setCanDrawOverlays(false);
        tap(2);
        Intent settings = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + TestSupport.app().getPackageName(), settings.getDataString());
        // Cancelling everything and waiting 2000 ms shows the notification is posted again after
        // the detour to settings.
        nm().cancelAll();
        TestSupport.settle(2000);
        assertNotNull(shadowOf(nm()).getNotification(ID));

        // With the permission granted, the same button starts OpenPermissionActivity.
        ShadowSettings.setCanDrawOverlays(true);
        tap(2);
        assertNotNull(TestSupport.started(OpenPermissionActivity.class));
    }

    @Test
    public void j90_notificationAndBallSwitches() {
        // NOTIFY_RUN posts the notification and NOTIFY_CANCEL removes it; the two float actions
        // are checked through the ball's private isFloat and mIconType fields, read with
        // Kit.field.
        TestSupport.app().sendBroadcast(new Intent("com.app.miaoquanmao.brocast.helper.NOTIFY_RUN"));
        TestSupport.settle(0);
        Notification shown = shadowOf(nm()).getNotification(ID);
        assertEquals("找券服务运行中", shadowOf(shown).getContentText().toString());
        TestSupport.app().sendBroadcast(new Intent("com.app.miaoquanmao.brocast.helper.NOTIFY_CANCEL"));
        TestSupport.settle(0);
        assertNull(shadowOf(nm()).getNotification(ID));

        TestSupport.app().sendBroadcast(new Intent("com.app.miaoquanmao.brocast.helper.SHOW_FLOAT_OPEN"));
        TestSupport.settle(0);
        TipViewController ball = TipViewController.getInstance();
        assertEquals(Boolean.TRUE, Kit.field(ball, "isFloat"));
        TestSupport.app().sendBroadcast(new Intent("com.app.miaoquanmao.brocast.helper.SHOW_FLOAT_CLOSE"));
        TestSupport.settle(0);
        assertEquals(TipViewController.IconType.trans, Kit.field(ball, "mIconType"));
    }
}
