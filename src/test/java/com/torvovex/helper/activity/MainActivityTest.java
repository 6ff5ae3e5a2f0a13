/*
 * Robolectric tests for MainActivity: opening at a given tab, first-run and returning-user flows,
 * double back to exit, the update check with its download, cached-APK and forced-update rules,
 * rewards, broadcasts and recreation. Screens.main builds the activity at a tab position, and
 * Screens.tab reads the tab fragment now shown. The update tests depend on the started Backend
 * answering the version check, so they wait for the CommonDialog with TestSupport.until before
 * pressing its buttons. The private methods shouldUpdate and showUpdateDialog are called through
 * ReflectionHelpers.
 */
package com.torvovex.helper.activity;

import static com.torvovex.helper.Screens.main;
import static com.torvovex.helper.Screens.tab;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.common.cliplib.util.TipViewController;
import com.torvovex.backend.Backend;
import com.torvovex.helper.TestSupport;
import com.torvovex.helper.coupon.CouponSelectFragment;
import com.torvovex.helper.fragment.BottomNavFragment;
import com.torvovex.helper.utils.AppGlobal;
import com.torvovex.helper.utils.FileHelper;
import com.torvovex.helper.utils.PrefsUtils;
import com.torvovex.helper.view.FloatGuideHelper;
import com.yn.rebate.activity.GetEnGoldDialogActivity;
import com.yn.rebate.activity.RedPackageActivity;
import com.yn.rebate.storage.UserInfoStore;
import com.yn.rebate.network.data.UpdateModel;
import com.yn.rebate.person.PersonFragment;
import com.yn.rebate.view.CommonDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The toast shown whenever a download starts; the cached-APK test uses it to tell a fetch
     * apart from installing the cached file.
     */
    private static final String DOWNLOADING = "正在下载...";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        // Started once for the whole class; in most tests the update dialog opens from its reply.
        Backend.start();
    }

    /** Waits for the update dialog the server's Software/index reply opens. */
    private static CommonDialog updateDialog() {
        // Polls for up to 5000 ms until the latest dialog is a showing CommonDialog, and fails the
        // test if it never appears.
        assertTrue(TestSupport.until(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return (CommonDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(Dialog dialog) {
        // R.id.submit is the confirm button in both the update offer and the mobile-network
        // warning.
        dialog.findViewById(R.id.submit).performClick();
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    private static File cachedApk() {
        // The expected path is built from the release version in TestSupport.data(): version X
        // gives RebateCat/rebateCat_X.apk under external storage.
        String release = TestSupport.data().getAsJsonObject("release").get("version").getAsString();
        return new File(Environment.getExternalStorageDirectory(), "RebateCat/rebateCat_" + release + ".apk");
    }

    /** Waits for the installer the background download starts. */
    private static Intent install() {
        // A one-slot array lets the lambda hand the found intent back for the return.
        Intent[] found = new Intent[1];
        // Waits up to 8000 ms for an ACTION_VIEW start; if none comes, found[0] stays null and the
        // caller's assert fails.
        TestSupport.until(() -> (found[0] = TestSupport.startedAction(Intent.ACTION_VIEW)) != null, 8000);
        return found[0];
    }

    /** J6: the main screen opens at the asked tab, with the ball shown and its receiver registered. */
    @Test
    public void mainScreenOpensAtTheAskedTab() {
        // Position 1 opens the coupon selection tab.
        MainActivity m = main(1).get();
        assertTrue(tab(m) instanceof CouponSelectFragment);
        // jpush_id must be stored as an empty string, not left unset, since the null default would
        // show.
        assertEquals("", PrefsUtils.getString("jpush_id", null));
        assertEquals(ContextCompat.getColor(m, R.color.color_ff004e), m.getWindow().getStatusBarColor());
        assertTrue(TipViewController.getInstance().isShowView());
        assertNotNull(PrefsUtils.getString("device_info", null));
        // The shadow application finding a receiver for ACTION_REFRESH_UI proves that one was
        // registered.
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(MainActivity.ACTION_REFRESH_UI)).isEmpty());
    }

    /** J7: a first run clears xposed_open and starts the guide; a returning user gets the novice check. */
    @Test
    public void firstRunStartsTheGuideReturningUserTheNoviceCheck() {
        // A fresh UserInfoStore makes the launch look like a new install, so the first-run path
        // runs.
        TestSupport.fresh(UserInfoStore.class); // nothing stored, as in a new install
        // Set to true so that clearing it on first run can be seen.
        PrefsUtils.put("xposed_open", true);
        MainActivity m = main(0).get();
        assertFalse(PrefsUtils.getBoolean("xposed_open", true));
        // The guide helper is read from the tab fragment's private field and must be showing.
        assertTrue(((FloatGuideHelper) ReflectionHelpers.getField(tab(m), "floatGuideHelper")).isShowing());
        assertNull(TestSupport.started(RedPackageActivity.class));

        // Marking the welcome as shown makes the next launch a returning user's: there is no guide
        // helper, and RedPackageActivity starts.
        PrefsUtils.put(LoadingActivity.WELCOME_SHOWN_KEY, true);
        m = main(0).get();
        assertNull(ReflectionHelpers.getField(tab(m), "floatGuideHelper"));
        assertNotNull(TestSupport.started(RedPackageActivity.class));
    }

    /** J8: a new intent with select_position switches the tab. */
    @Test
    public void newIntentSwitchesTheTab() {
        ActivityController<MainActivity> c = main(0);
        // newIntent delivers select_position 2 to the live activity; after settling, the tab must
        // be PersonFragment.
        c.newIntent(new Intent(app, MainActivity.class).putExtra("select_position", 2));
        TestSupport.settle(0);
        assertTrue(tab(c.get()) instanceof PersonFragment);
    }

    /** J9: back toasts first and closes only when pressed again within 2 s. */
    @Test
    public void doubleBackWithinTwoSecondsExits() throws InterruptedException {
        MainActivity m = main(0).get();
        m.onBackPressed();
        assertEquals("再按一次退出TorvoVex", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        // Sleeping 2100 ms passes the 2 s window, so this press only toasts again; the press right
        // after it falls within the window and finishes.
        Thread.sleep(2100); // the window is measured on the wall clock
        m.onBackPressed();
        assertFalse(m.isFinishing());
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    /** J10, J11: a newer server version is offered; off Wi-Fi a second confirm downloads and installs it. */
    @Test
    public void newVersionIsOfferedDownloadedAndInstalled() {
        // The network is left at the shadow's default, which the activity treats as not Wi-Fi, so
        // confirming the offer leads to a second warning dialog.
        main(0);
        CommonDialog offer = updateDialog();
        assertEquals("检测到新版本，是否进行更新？", text(offer));
        confirm(offer);
        assertFalse(offer.isShowing());
        CommonDialog mobile = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到当前网络为非wifi状态\n是否继续下载？", text(mobile));
        confirm(mobile);
        assertEquals(DOWNLOADING, ShadowToast.getTextOfLatestToast());
        Intent install = install();
        // The installer must open the cached file with the package-archive MIME type, and the file
        // must not be empty.
        assertEquals(Uri.fromFile(cachedApk()), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(cachedApk().length() > 0);
    }

    /** J11 rule: a cached APK is installed at once only when its MD5 is the server's; else it is fetched. */
    @Test
    public void cachedApkIsUsedOnlyWithTheServersMd5() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi active, confirming the offer goes straight to the download with no mobile
        // warning.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File apk = cachedApk();
        apk.getParentFile().mkdirs();
        // A stale file at the cache path has the wrong MD5, so the first confirm must still fetch,
        // and the downloading toast shows.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("stale".getBytes());
        }
        main(0);
        confirm(updateDialog());
        assertEquals(DOWNLOADING, ShadowToast.getTextOfLatestToast());
        assertNotNull(install());
        // The MD5 of the fetched file is kept to show that the second round leaves the file
        // untouched.
        String fetched = FileHelper.computeMd5(apk);

        // Toasts are cleared so that a null latest toast proves the second round showed no
        // downloading toast.
        ShadowToast.reset();
        main(0);
        confirm(updateDialog());
        // The cached file now matches, so confirming starts ACTION_VIEW on it at once.
        assertEquals(Uri.fromFile(apk), TestSupport.startedAction(Intent.ACTION_VIEW).getData());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(fetched, FileHelper.computeMd5(apk));

        apk.delete();
        apk.mkdirs(); // not a file: no MD5, so it is fetched again
        main(0);
        confirm(updateDialog());
        assertEquals(DOWNLOADING, ShadowToast.getTextOfLatestToast());
    }

    /** J10, J11 rules: versions compare part by part; refusing a forced update ends the process. */
    @Test
    public void updateRules() {
        MainActivity m = main(0).get();
        updateDialog().dismiss();
        // Against 1.1.4, 1.1.5 is newer at the third part (5 > 4), and 1.2 is newer at the second
        // part (2 > 1) even with no third part.
        for (String newer : new String[]{"1.1.5", "1.2.0", "2.0.0", "1.2"}) {
            assertTrue(newer, shouldUpdate(m, newer));
        }
        // 1.0.10 is older because its second part, 0, is below 1, even though 10 > 4; an equal
        // version and a non-numeric one are also not newer.
        for (String notNewer : new String[]{"1.1.4", "1.0.9", "beta", "1.0.10"}) {
            assertFalse(notNewer, shouldUpdate(m, notNewer));
        }
        // force_update 1 makes the dialog demand the update; cancelling it kills the process,
        // which the shadow records by pid.
        UpdateModel forced = AppGlobal.getGson().fromJson("{version_code:'1.1.5',force_update:1}", UpdateModel.class);
        ReflectionHelpers.callInstanceMethod(m, "showUpdateDialog", ClassParameter.from(UpdateModel.class, forced));
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到新版本，请立即更新TorvoVex\n否则无法正常使用", text(dialog));
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Parses the version string into an UpdateModel and calls the private shouldUpdate by
     * reflection.
     */
    private static boolean shouldUpdate(MainActivity m, String version) {
        UpdateModel data = AppGlobal.getGson().fromJson("{version_code:'" + version + "'}", UpdateModel.class);
        return ReflectionHelpers.callInstanceMethod(m, "shouldUpdate", ClassParameter.from(UpdateModel.class, data));
    }

    /** J12: pending rewards open the reward dialog on resume. */
    @Test
    public void pendingRewardsOpenTheRewardDialog() {
        // A stored encourage_info_sp value counts as pending rewards, so resume starts
        // GetEnGoldDialogActivity.
        PrefsUtils.put("encourage_info_sp", "1.50=0.30");
        main(0);
        assertNotNull(TestSupport.started(GetEnGoldDialogActivity.class));
    }

    /** J13: REFRESH_UI re-reads the function tab switches; GO_TO_LOGIN selects the "me" tab. */
    @Test
    public void broadcastsReachTheTabs() {
        MainActivity m = main(0).get();
        SwitchCompat manual = m.findViewById(R.id.manual_switch_bt);
        // After copy_open is stored false, the REFRESH_UI broadcast must uncheck this same switch
        // without rebuilding the activity.
        assertTrue(manual.isChecked());
        PrefsUtils.put("copy_open", false);
        app.sendBroadcast(new Intent(MainActivity.ACTION_REFRESH_UI));
        TestSupport.settle(0);
        assertFalse(manual.isChecked());
        app.sendBroadcast(new Intent(MainActivity.ACTION_GO_TO_LOGIN));
        TestSupport.settle(0);
        assertTrue(tab(m) instanceof PersonFragment);
    }

    /** J14: request 200 coming back opens the float explanation; a rotation keeps the screen. */
    @Test
    public void resultsAndRotation() {
        ActivityController<MainActivity> c = main(0);
        MainActivity m = c.get();
        // The result is sent straight to onActivityResult with no data; that alone must start
        // FloatExplainActivity.
        m.onActivityResult(MainActivity.FLOAT_EXPLAIN_REQUEST_CODE, Activity.RESULT_OK, null);
        assertNotNull(TestSupport.started(FloatExplainActivity.class));
        Configuration land = new Configuration(m.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After the change to landscape, the controller must still hold the same instance, so the
        // activity is not rebuilt.
        c.configurationChange(land);
        assertSame(m, c.get());
    }

    /** A recreation keeps the one restored tab host instead of stacking a second. */
    @Test
    public void recreationKeepsOneTabHost() {
        ActivityController<MainActivity> c = main(0);
        // recreate rebuilds the activity from saved state; settling with 300 lets the restored
        // fragments attach before they are counted.
        c.recreate();
        TestSupport.settle(300);
        MainActivity m = c.get();
        assertEquals(1, m.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BottomNavFragment).count());
        // The broadcast must reach the rebuilt activity, so its new instance must have registered
        // the receiver.
        app.sendBroadcast(new Intent(MainActivity.ACTION_GO_TO_LOGIN));
        TestSupport.settle(0);
        assertTrue(tab(m) instanceof PersonFragment);
    }
}
