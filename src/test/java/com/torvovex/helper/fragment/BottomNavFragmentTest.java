/*
 * Robolectric tests of BottomNavFragment's three tabs in MainActivity: what each tap puts in the
 * content area, the ad on the first selection of tab 1, and what reselecting a tab does.
 * Screens.main starts the activity and Screens.tab reads the current tab's fragment. tap clicks a
 * bar item and settles so the click's work is done before the checks. The ad test puts an ad into
 * the shared static adMap and clears it in finally, so that a failed assertion does not leave the
 * ad behind for other tests.
 */
package com.torvovex.helper.fragment;

import static com.torvovex.helper.Screens.main;
import static com.torvovex.helper.Screens.tab;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.backend.Backend;
import com.torvovex.helper.TestSupport;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.activity.AdDialogActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.coupon.CouponListFragment;
import com.torvovex.helper.coupon.CouponSelectFragment;
import com.torvovex.helper.coupon.SubFunctionFragment;
import com.torvovex.helper.network.data.AdModel;
import com.torvovex.helper.utils.AppGlobal;
import com.torvovex.helper.utils.PrefsUtils;
import com.yn.rebate.person.PersonFragment;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BottomNavFragmentTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /**
     * Bar items are the item container's children in tab order, and settle(0) lets the click's
     * work finish before the caller checks.
     */
    private static void tap(MainActivity m, int position) {
        ((ViewGroup) m.findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(position).performClick();
        TestSupport.settle(0);
    }

    /** J16: three tabs 找券 / 精选 / 我的, each tap puts its fragment in the content, which getFragment gives. */
    @Test
    public void threeTabsSwapTheContent() {
        MainActivity m = main(0).get();
        ViewGroup tabs = m.findViewById(R.id.bottom_navigation_bar_item_container);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.append(((TextView) tabs.getChildAt(i).findViewById(R.id.fixed_bottom_navigation_title)).getText()).append('|');
        }
        // Each title is followed by a bar, so this one string also pins the tab count at three.
        assertEquals("找券|精选|我的|", titles.toString());
        assertTrue(tab(m) instanceof SubFunctionFragment);
        tap(m, 1);
        assertTrue(tab(m) instanceof CouponSelectFragment);
        tap(m, 2);
        assertTrue(tab(m) instanceof PersonFragment);
        tap(m, 0);
        assertTrue(tab(m) instanceof SubFunctionFragment);
        BottomNavFragment nav = (BottomNavFragment) m.getSupportFragmentManager().findFragmentById(R.id.container);
        // getFragment(0) must return the very fragment on screen, not a new one.
        assertSame(tab(m), nav.getFragment(0));
    }

    /** J17: with ads loaded, the first selection of tab 1 since start shows slot 2's ad, later ones do not. */
    @Test
    public void firstSelectionTabAdShowsOnce() {
        // The ad goes into slot 2, the slot that the first selection of tab 1 shows.
        List<AdModel> ads = Collections.singletonList(AppGlobal.getGson().fromJson(
                "{id:'7',image:'http://img.coupons.example/pic/1_10x10.png',url:'http://help.example/ad'}", AdModel.class));
        TorvoVexApp.adMap.put(2, ads);
        try {
            MainActivity m = main(0).get();
            tap(m, 1);
            // The ad dialog receives the slot's list as an extra, and the pref records that tab 1
            // was clicked; after going back to tab 0 and selecting tab 1 again, no ad dialog is
            // started.
            Intent ad = TestSupport.started(AdDialogActivity.class);
            assertEquals(ads, ad.getSerializableExtra("ad_model_list"));
            assertTrue(PrefsUtils.getBoolean(BottomNavFragment.KEY_IS_CHOICENESS_TAB_CLICK, false));
            tap(m, 0);
            tap(m, 1);
            assertNull(TestSupport.started(AdDialogActivity.class));
        } finally {
            TorvoVexApp.adMap.clear();
        }
    }

    /** J18: reselecting tab 0 scrolls the function list to the top, tab 1 refreshes its current page. */
    @Test
    public void reselectScrollsOrRefreshes() {
        MainActivity m = main(0).get();
        ListView list = m.findViewById(R.id.fragment_func_pull_listview);
        // Waits for more than 8 entries so that position 6 can become the first visible one.
        assertTrue(TestSupport.until(() -> list.getCount() > 8, 5000));
        int top = list.getFirstVisiblePosition();
        list.setSelection(6);
        TestSupport.settle(0);
        assertEquals(6, list.getFirstVisiblePosition());
        tap(m, 0);
        // Reselecting tab 0 scrolls the list back to where it began.
        assertEquals(top, list.getFirstVisiblePosition());

        tap(m, 1);
        CouponSelectFragment select = (CouponSelectFragment) tab(m);
        // mFragments is the select fragment's private page list, read by reflection; page 0's list
        // must have more than two entries before the reselect.
        List<Fragment> pages = ReflectionHelpers.getField(select, "mFragments");
        assertTrue(TestSupport.until(() -> ((CouponListFragment) pages.get(0)).getListView() != null
                && ((CouponListFragment) pages.get(0)).getListView().getCount() > 2, 5000));
        // refresh_time_1 is still unset after the first selection, and only the reselect's refresh
        // sets it, which is how the refresh is detected.
        assertNull(PrefsUtils.getString("refresh_time_1", null));
        tap(m, 1);
        assertTrue(TestSupport.until(() -> PrefsUtils.getString("refresh_time_1", null) != null, 5000));
    }
}
