/*
 * Robolectric tests for three small dialog-style activities: an ad popup, a manual-guide GIF and a
 * rebate course GIF. Each test builds its activity through Robolectric with the extras it reads,
 * clicks a view by id, and then checks isFinishing, the intent started or the broadcast sent. The
 * helpers ad and model build an AdDialogActivity from a list of AdModel objects parsed from JSON
 * with the app's Gson, so each ad's url carries its id.
 */
package com.torvovex.helper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.app.miaoquanmao.R;
import com.torvovex.backend.Backend;
import com.torvovex.helper.Screens;
import com.torvovex.helper.TestSupport;
import com.torvovex.helper.network.data.AdModel;
import com.torvovex.helper.utils.AppGlobal;
import com.yn.rebate.activity.RebateCourseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogActivitiesTest {
    /**
     * The Robolectric application, used as the context for intents and to reach the shadowed
     * package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        // Started once for the whole class, before any activity is built.
        Backend.start();
    }

    /**
     * Runs create, start and resume through setup with the list under the ad_model_list extra; an
     * empty list is passed too, to check that the popup closes at once.
     */
    private AdDialogActivity ad(Serializable ads) {
        return Robolectric.buildActivity(AdDialogActivity.class,
                new Intent(app, AdDialogActivity.class).putExtra("ad_model_list", ads)).setup().get();
    }

    private static AdModel model(String id, boolean taobao) {
        return AppGlobal.getGson().fromJson("{id:'" + id + "',image:'http://img.coupons.example/pic/1_10x10.png',"
                + "url:'http://help.example/ad" + id + "',istaobao:" + taobao + "}", AdModel.class);
    }

    /** J44: the first ad shows; back is ignored; a tap opens its page (Taobao ads in Taobao), cancel or no ads close. */
    @Test
    public void adPopupOpensTheFirstAdsPage() {
        // Ad 1 is first in the list, so the click below must open ad1's URL, not ad2's.
        AdDialogActivity dialog = ad(new ArrayList<>(Arrays.asList(model("1", true), model("2", false))));
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
        dialog.findViewById(R.id.ad_iv).performClick();
        assertTrue(dialog.isFinishing());
        // No com.taobao.taobao package is installed yet, so even the istaobao ad goes to the
        // in-app BrowserActivity.
        Intent page = TestSupport.started(BrowserActivity.class);
        assertEquals("http://help.example/ad1", page.getStringExtra(BrowserActivity.EXTRA_REQUEST_URL));
        assertEquals("TorvoVex", page.getStringExtra(BrowserActivity.EXTRA_TITLE));

        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        // Once the package is registered with the shadow package manager, the same ad opens as an
        // ACTION_VIEW intent on its URL instead of the browser screen.
        shadowOf(app.getPackageManager()).installPackage(taobao);
        dialog = ad(new ArrayList<>(Arrays.asList(model("1", true))));
        dialog.findViewById(R.id.ad_iv).performClick();
        assertEquals("http://help.example/ad1",
                TestSupport.startedAction(Intent.ACTION_VIEW).getDataString());

        dialog = ad(new ArrayList<>(Arrays.asList(model("2", false))));
        dialog.findViewById(R.id.ad_cancel).performClick();
        assertTrue(dialog.isFinishing());
        // With an empty list there is nothing to show, so setup alone already finishes the
        // activity.
        assertTrue(ad(new ArrayList<AdModel>()).isFinishing());
    }

    /** J45: "got it" closes the manual-find GIF; only in guide mode does closing move the guide on. */
    @Test
    public void manualGuideClosesAndMovesTheGuideOn() {
        // Both modes run in one test; after each pass the broadcast check expects
        // ACTION_SHOW_TAOBAO_GUIDE only when is_guide was true.
        for (boolean guide : new boolean[]{false, true}) {
            ActivityController<ManualGuideDialogActivity> c = Robolectric.buildActivity(ManualGuideDialogActivity.class,
                    new Intent(app, ManualGuideDialogActivity.class).putExtra("is_guide", guide)).setup();
            c.get().findViewById(R.id.gif_get_it_btn).performClick();
            assertTrue(c.get().isFinishing());
            // The activity is taken through pause, stop and destroy before the check, so a
            // broadcast sent anywhere in its teardown is counted.
            c.pause().stop().destroy();
            assertEquals(guide, Screens.sent(MainActivity.ACTION_SHOW_TAOBAO_GUIDE));
        }
    }

    /** J46: the rebate course GIF closes with its close button. */
    @Test
    public void rebateCourseCloses() {
        // Built with no intent extras; only the close button is exercised.
        RebateCourseActivity course = Robolectric.buildActivity(RebateCourseActivity.class).setup().get();
        course.findViewById(R.id.close_bt).performClick();
        assertTrue(course.isFinishing());
    }
}
