/*
 * Robolectric tests of MainActivity's home tab for a user who has already seen the welcome: switch
 * rows, status background, permission row, shortcut buttons, boutique strip, category grid and hot
 * coupon feed. Switch state comes from the access_open and copy_open prefs and from whether the
 * accessibility service is listed in secure settings. Each test arranges prefs and settings and
 * only then calls start, because the tab reads them when it is created. Changes made after that
 * are shown only after a refresh broadcast. inAct picks data-file coupons by act, and
 * CouponListsTest uses it too.
 */
package com.torvovex.helper.coupon;

import com.torvovex.helper.TestSupport;
import static com.torvovex.helper.TestSupport.started;
import static com.torvovex.helper.TestSupport.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.*;
import android.widget.*;
import com.accessib.coupon.lib.CouponAccessibilityService;
import com.app.miaoquanmao.R;
import com.common.cliplib.Ball;
import com.common.cliplib.util.TipViewController;
import com.google.gson.*;
import com.torvovex.backend.Backend;
import com.torvovex.helper.activity.*;
import com.torvovex.helper.adapter.CouponListAdapter;
import com.torvovex.helper.utils.PrefsUtils;
import com.torvovex.helper.view.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The home (find-coupon) tab of a returning user: switches, shortcuts, boutique strip, grid, hot feed (J19-J29). */
@RunWith(RobolectricTestRunner.class)
public class FunctionTabTest {
    /**
     * Built by start; v, on and the tests read views from it, so start must run first.
     */
    private MainActivity main;

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void fresh() throws Exception {
        TestSupport.fresh(TipViewController.class, "mInstance");
        PrefsUtils.put(LoadingActivity.WELCOME_SHOWN_KEY, true);
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        // Launches made during start are dropped so that started sees only the test's clicks.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private View v(int id) {
        return main.findViewById(id);
    }

    private boolean on(int switchId) {
        return ((SwitchCompat) v(switchId)).isChecked();
    }

    private static int bg(View view) {
        // The resource id the background drawable was created from, compared with a drawable
        // resource.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void accessibility(boolean enabled) {
        // Lists this package's CouponAccessibilityService as package/class among the enabled
        // services, or writes an empty list to leave it off.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, enabled ? RuntimeEnvironment.getApplication()
                        .getPackageName() + "/" + CouponAccessibilityService.class.getName() : "");
    }

    /** The data file's coupons of a list act, in table order. */
    static List<JsonObject> inAct(String act) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : TestSupport.data().getAsJsonArray("coupons")) {
            // Matching the quoted name in the acts array's JSON text avoids partial matches: "9k"
            // would not match an entry "9k9".
            if (e.getAsJsonObject().getAsJsonArray("acts").toString().contains("\"" + act + "\"")) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    @Test // J19
    public void statusFollowsSwitchPrefs() {
        PrefsUtils.put("access_open", true); // the service itself is off
        PrefsUtils.put("copy_open", false);
        start();
        // With the service off, a true access_open still leaves the auto switch off, and
        // MAIN_AUTO_OPEN_KEY is stored as false.
        assertFalse(on(R.id.auto_switch_bt));
        assertFalse(on(R.id.manual_switch_bt));
        assertFalse(PrefsUtils.getBoolean(SubFunctionFragment.MAIN_AUTO_OPEN_KEY, true));
        // With both switches off the status row gets the default background and the permission row
        // is shown.
        assertEquals(R.drawable.default_status_bg, bg(v(R.id.function_open_status_rl)));
        assertEquals(View.VISIBLE, v(R.id.function_permission_ll).getVisibility());
        PrefsUtils.put("copy_open", true);
        // A pref changed after start reaches the screen only through the ACTION_REFRESH_UI
        // broadcast, and settle lets it be handled before the checks.
        main.sendBroadcast(new Intent(MainActivity.ACTION_REFRESH_UI));
        settle(0);
        assertTrue(on(R.id.manual_switch_bt));
        assertEquals(R.drawable.status_bg, bg(v(R.id.function_open_status_rl)));
    }

    @Test // J20
    public void floatRowAsksBeforeClosingWindow() {
        start();
        v(R.id.function_float_rl).performClick();
        // Without overlay permission the row first asks for it, starting the overlay settings
        // screen for a result.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        v(R.id.function_float_rl).performClick();
        // With permission granted, the click asks for confirmation in a dialog before the floating
        // window is closed.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("悬浮框关闭后，不能看到可获得的\n鼓励金信息，确认关闭吗？", text.getText().toString());
    }

    @Test // J21
    public void autoRowTogglesAccessibilityFinding() {
        accessibility(true);
        start();
        // With the service enabled, each click flips both the switch and access_open.
        v(R.id.function_auto_rl).performClick();
        assertTrue(on(R.id.auto_switch_bt));
        assertTrue(PrefsUtils.getBoolean("access_open", false));
        v(R.id.function_auto_rl).performClick();
        assertFalse(on(R.id.auto_switch_bt));
        assertFalse(PrefsUtils.getBoolean("access_open", true));
    }

    @Test // J22
    public void accessibilityPopupOpensSettings() {
        start();
        // With the service not enabled, the click shows a popup instead of flipping the switch.
        v(R.id.function_auto_rl).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_open_access).performClick();
        // The open button starts accessibility settings and shows a toast on turning the service
        // on, and access_open is already stored as true.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started(100).getAction());
        assertEquals("请打开 「TorvoVex」 辅助功能（无障碍）服务", ShadowToast.getTextOfLatestToast());
        assertTrue(PrefsUtils.getBoolean("access_open", false));
        popup.getContentView().findViewById(R.id.go).performClick();
        assertFalse(popup.isShowing());
    }

    @Test // J23
    public void manualRowFlipsCopyOpen() {
        start();
        // No copy_open is set here, and the manual switch starts checked; one click turns both the
        // pref and the switch off.
        assertTrue(on(R.id.manual_switch_bt));
        v(R.id.function_manual_rl).performClick();
        assertFalse(PrefsUtils.getBoolean("copy_open", true));
        assertFalse(on(R.id.manual_switch_bt));
    }

    @Test // J24
    public void permissionRowOpensPermissionScreen() {
        start();
        v(R.id.function_open_permission_tv).performClick();
        Intent open = started(100);
        assertEquals(OpenPermissionActivity.class.getName(), open.getComponent().getClassName());
        // The permission screen is built from the launched intent; with the service off, its
        // access state shows the open prompt.
        OpenPermissionActivity screen = Robolectric.buildActivity(OpenPermissionActivity.class, open).setup().get();
        assertEquals("去开启", ((TextView) screen.findViewById(R.id.open_permission_access_state)).getText().toString());
    }

    @Test // J25
    public void shortcutButtonsOpenShopPages() {
        start();
        v(R.id.function_jump01).performClick();
        Intent open = started(100);
        // The first shortcut starts a fixed package with a fixed link, and the third opens a fixed
        // page link.
        assertEquals("com.taobao.taobao", open.getComponent().getPackageName());
        assertEquals("https://s.click.taobao.com/66HRKZw", open.getDataString());
        v(R.id.function_jump03).performClick();
        assertEquals("https://h5.m.taobao.com/lanlan/index.html", started(100).getDataString());
        v(R.id.function_jump02).performClick(); // locked until shared once
        assertEquals(TorchLightActivity.class.getName(), started(100).getComponent().getClassName());
    }

    @Test // J26
    public void boutiqueStripShowsTopFiveAndOpensThem() {
        start();
        // The horizontal list's first child holds the strip's cards.
        ViewGroup strip = (ViewGroup) ((HorizontalListView) v(R.id.grid_view_boutique)).getChildAt(0);
        assertEquals(5, strip.getChildCount());
        JsonObject top = Ball.top(11);
        // The top coupon of category 11 must be in the choiceness cache saved to the coupon_cache
        // file, and the strip's first card opens its long link with no suffix.
        assertTrue(PrefsUtils.getStringFromFile("coupon_cache", SubFunctionFragment.CHOICENESS_CACHE_KEY, "")
                .contains(top.get("id").getAsString()));
        strip.getChildAt(0).performClick();
        assertEquals(top.get("longurl").getAsString(), started(100).getDataString());
    }

    @Test // J27
    public void categoryCellOpensCategoryList() {
        start();
        GridView grid = (GridView) v(R.id.grid_view_all);
        assertEquals(10, grid.getAdapter().getCount());
        // Cell 3 launches category 4 with the title 数码.
        grid.getAdapter().getView(3, null, grid).performClick();
        Intent open = started(100);
        assertEquals(CategoryDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("cat", 0));
        assertEquals("数码", open.getStringExtra("title"));
    }

    @Test // J28
    public void hotFeedPairsCouponsAndEndsPaging() {
        start();
        PullToRefreshListView list = (PullToRefreshListView) v(R.id.fragment_func_pull_listview);
        CouponListAdapter feed = (CouponListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The feed shows the qqhd act in data-file order, two coupons a row: 20 coupons would give
        // (20 + 1) / 2 = 10 rows.
        int hot = inAct("qqhd").size();
        assertEquals((hot + 1) / 2, feed.getCount());
        assertEquals(inAct("qqhd").get(0).get("title").getAsString(), feed.getItem(0).first.getTitle());
        assertEquals(View.VISIBLE, feed.getView(0, null, list).findViewById(R.id.main_hot_layout).getVisibility());

        // an empty page answering a load-more (a total that is a multiple of 40) ends the load-more
        SubFunctionFragment tab = (SubFunctionFragment) com.torvovex.helper.Screens.tab(main);
        // Every request now gets an empty page; Backend.start after the settle restores normal
        // answers.
        TestSupport.answerAll("{\"state\":true,\"total\":40,\"data\":[]}");
        tab.onLoadMore();
        settle(500);
        Backend.start();
        // loadingMore is the fragment's private flag, read by reflection; false means the empty
        // page ended the load-more, and no rows were added.
        assertFalse(ReflectionHelpers.<Boolean>getField(tab, "loadingMore"));
        assertEquals((hot + 1) / 2, feed.getCount());
    }

    @Test // J29
    public void toTopJumpsBackUp() {
        start();
        PullToRefreshListView list = (PullToRefreshListView) v(R.id.fragment_func_pull_listview);
        // Selecting position 14 scrolls far enough down for the to-top button to show; its click
        // leaves position 5 as the first visible one.
        list.setSelection(14);
        settle(0);
        assertEquals(View.VISIBLE, v(R.id.to_top_iv).getVisibility());
        v(R.id.to_top_iv).performClick();
        settle(0);
        assertEquals(5, list.getFirstVisiblePosition());
    }
}
