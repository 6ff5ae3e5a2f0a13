/*
 * Job tests of process start and the first screens, run under Robolectric against the local
 * backend replacement. They check the statics the application sets at start, the commission
 * settings it fetches, the fixed font scale, and the splash and welcome routing. The routing tests
 * read the shared started-activity queue through TestSupport.started, which consumes intents as it
 * reads them.
 */
package com.torvovex.helper;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;

import com.app.miaoquanmao.R;
import com.common.cliplib.network.data.CommissionConfig;
import com.common.cliplib.util.AppEnv;
import com.common.cliplib.util.TipViewController;
import com.google.gson.JsonObject;
import com.torvovex.backend.Backend;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.WelcomeV2Activity;
import com.torvovex.helper.utils.AppGlobal;
import com.torvovex.helper.utils.PrefsUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs once before all tests so the requests the app makes at start and in J2 are answered.
     */
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** J1: the process start stores the app context and resets the per-start tab flags. */
    @Test
    public void appStartSetsUpTheProcess() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TorvoVexApp);
        assertSame(app, TorvoVexApp.instance);
        assertSame(app, AppGlobal.getAppContext());
        assertSame(app, AppEnv.getContext());
        SharedPreferences prefs = app.getSharedPreferences("config", 0);
        // The default is true, so a false result proves the start wrote the flag.
        assertFalse(prefs.getBoolean("is_choiceness_tab_click", true));
        assertFalse(prefs.getBoolean("is_eleven_tab_click", true));
    }

    /** J2: Config/info hands the server's commission bands to the floating ball. */
    @Test
    public void commissionConfigComesFromTheServer() {
        TipViewController tip = TipViewController.getInstance();
        // Clearing the field first means the wait below succeeds only on a new load.
        ReflectionHelpers.setField(tip, "mCommissionConfig", null);
        // loadCommissionConfig is private, so it is called by reflection; its answer arrives
        // through a worker thread, hence the polling wait of up to 5 s of real time.
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "loadCommissionConfig");
        assertTrue(TestSupport.until(() -> ReflectionHelpers.getField(tip, "mCommissionConfig") != null, 5000));
        CommissionConfig config = ReflectionHelpers.getField(tip, "mCommissionConfig");
        // Expected values come from the same data file the backend replacement serves.
        JsonObject data = TestSupport.data().getAsJsonObject("config");
        assertEquals(data.getAsJsonArray("commissionconfig").size(), config.getCommissionconfig().size());
        assertEquals(data.get("apprentice_ratio").getAsFloat(), config.getApprentice_ratio(), 0.001f);
        assertFalse(TorvoVexApp.isAudit);
    }

    /** J3: a user font scale does not reach the app's resources. */
    @Test
    public void textKeepsTheDefaultSize() {
        // Set before the resources are read, so the app meets the larger scale already at start.
        RuntimeEnvironment.setFontScale(1.5f);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(1f, app.getResources().getConfiguration().fontScale, 0f);
        Configuration large = new Configuration(app.getResources().getConfiguration());
        large.fontScale = 1.3f;
        // A later configuration change must be held at the default too, not only the scale at
        // start.
        app.onConfigurationChanged(large);
        assertEquals(1f, app.getResources().getConfiguration().fontScale, 0f);
    }

    /** J4: the splash shows for 1200 ms, then welcome on a first run, main once the guide was seen. */
    @Test
    public void splashRoutesByTheWelcomeFlag() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // 1000 ms is short of the 1200 ms delay, so nothing has started yet; 300 more make 1300
        // ms, past it.
        TestSupport.settle(1000);
        assertNull(TestSupport.started(WelcomeV2Activity.class));
        TestSupport.settle(300);
        assertNotNull(TestSupport.started(WelcomeV2Activity.class));
        assertTrue(loading.isFinishing());

        // With the guide marked as seen, the same splash goes to the main screen after the same
        // 1300 ms.
        PrefsUtils.put(LoadingActivity.WELCOME_SHOWN_KEY, true);
        loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        TestSupport.settle(1300);
        assertNotNull(TestSupport.started(MainActivity.class));
        assertTrue(loading.isFinishing());
    }

    /** J5: three welcome pages; go on the last one opens the main screen and closes the welcome. */
    @Test
    public void welcomePagesLeadToMain() {
        WelcomeV2Activity welcome = Robolectric.buildActivity(WelcomeV2Activity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.in_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // false jumps without the smooth scroll, so the last page is current at once; settle(0)
        // runs the work the page change posts before the tap.
        pager.setCurrentItem(2, false);
        TestSupport.settle(0);
        welcome.findViewById(R.id.go).performClick();
        assertNotNull(TestSupport.started(MainActivity.class));
        assertTrue(welcome.isFinishing());
    }
}
