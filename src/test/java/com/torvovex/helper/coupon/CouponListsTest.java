/*
 * Robolectric tests of the screens that show coupon lists in two-card rows: MainActivity's
 * selection tab, SearchActivity, CategoryDetailActivity and EChoicenessActiveActivity. Helpers
 * open an activity and settle, dig the CouponListAdapter out of the header-wrapping adapter, and
 * read the header, the footer and the row titles. The shows helper walks a view tree looking for a
 * visible text. Network failure is made with network(false) and state-false answers with
 * TestSupport.answerAll, and Backend.start undoes each before a later step relies on normal
 * replies. Expected counts are worked out from the shared data file at two coupons a row and
 * twenty a page.
 */
package com.torvovex.helper.coupon;

import com.torvovex.helper.TestSupport;
import static com.torvovex.helper.TestSupport.started;
import static com.torvovex.helper.TestSupport.settle;
import static com.torvovex.helper.coupon.FunctionTabTest.inAct;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.app.miaoquanmao.R;
import com.common.cliplib.Ball;
import com.common.cliplib.util.TipViewController;
import com.google.gson.*;
import com.torvovex.backend.Backend;
import com.torvovex.helper.activity.*;
import com.torvovex.helper.adapter.CouponListAdapter;
import com.torvovex.helper.fragment.BottomNavFragment;
import com.torvovex.helper.network.data.CouponListModel;
import com.torvovex.helper.utils.PrefsUtils;
import com.torvovex.helper.view.PullToRefreshListView;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The selection tab, search, category and promo screens and their coupon lists (J33-J38). */
@RunWith(RobolectricTestRunner.class)
public class CouponListsTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void fresh() throws Exception {
        // Each test starts with requests reaching the backend, since an earlier test may have left
        // them failing.
        network(true);
        TestSupport.fresh(TipViewController.class, "mInstance");
        // The welcome is marked as shown before any activity is built.
        PrefsUtils.put(LoadingActivity.WELCOME_SHOWN_KEY, true);
    }

    /**
     * network(false) sets the JVM proxy port to 1, and the tests expect requests to fail after it;
     * network(true) calls Backend.start, which the tests rely on to make requests succeed again.
     */
    private static void network(boolean up) {
        if (up) {
            Backend.start();
        } else {
            System.setProperty("http.proxyPort", "1");
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        // Settling 500 ms lets the first page's reply come back before the caller reads the list.
        settle(500);
        return a;
    }

    private static PullToRefreshListView list(View root) {
        return (PullToRefreshListView) root.findViewById(R.id.coupon_list_refresh_lv);
    }

    private static CouponListAdapter cards(PullToRefreshListView list) {
        return (CouponListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The titles of the first card of each row. */
    private static List<String> firsts(PullToRefreshListView list) {
        // getCount counts rows, not coupons; getItem gives the row's pair, and first is its left
        // card.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < cards(list).getCount(); i++) {
            out.add(cards(list).getItem(i).first.getTitle());
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private MainActivity selectionTab() {
        // select_position 1 opens the selection tab, and launches made during start are cleared so
        // that started sees only the test's own.
        MainActivity main = open(MainActivity.class, new Intent().putExtra("select_position", 1));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    private static BottomNavFragment nav(MainActivity main) {
        return (BottomNavFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test // J33
    public void selectionTabHasNineCategoryPages() {
        MainActivity main = selectionTab();
        ViewPager pager = main.findViewById(R.id.select_view_pager);
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        assertEquals("家电", pager.getAdapter().getPageTitle(8));
        // Page 0 lists category 11, so its row count is that category's coupons halved and rounded
        // up: 5 coupons would give (5 + 1) / 2 = 3 rows.
        int cat11 = 0;
        for (JsonElement e : TestSupport.data().getAsJsonArray("coupons")) {
            cat11 += e.getAsJsonObject().get("cat").getAsInt() == 11 ? 1 : 0;
        }
        assertEquals((cat11 + 1) / 2, cards(list(pager)).getCount());
    }

    @Test // J34
    public void searchFindsByKeyword() {
        selectionTab().findViewById(R.id.select_search).performClick();
        // The search button's intent is used to build SearchActivity for real.
        Intent open = started(100);
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        SearchActivity search = open(SearchActivity.class, open);
        ((EditText) search.findViewById(R.id.search_edit)).setText("耳机");
        search.findViewById(R.id.search_btn).performClick();
        settle(500);
        assertEquals(Ball.coupon("5610002").get("title").getAsString(), firsts(list(search.findViewById(R.id.search_container))).get(0));
    }

    @Test // J35
    public void promoSearchLoadsOnePageOfTheAct() {
        // The act extra limits the search to that promo act; the keyword then gives exactly one
        // row, whose left card is coupon 5610001.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("act", "tehui");
        SearchActivity search = open(SearchActivity.class, intent);
        ((EditText) search.findViewById(R.id.search_edit)).setText("加厚");
        search.findViewById(R.id.search_btn).performClick();
        settle(500);
        List<String> rows = firsts(list(search.findViewById(R.id.search_container)));
        assertEquals(1, rows.size());
        assertEquals(Ball.coupon("5610001").get("title").getAsString(), rows.get(0));
    }

    @Test // J36
    public void listRetriesAndRefreshes() {
        // Requests fail from the start, so the page shows the refresh-failed text in place of the
        // list.
        network(false);
        MainActivity main = selectionTab();
        View page = main.findViewById(R.id.select_view_pager);
        assertEquals(main.getString(R.string.ptrl_refresh_fail), text(page, R.id.wait_textview));
        network(true);
        // Tapping the wait layout with the network back retries the load, and the list appears.
        page.findViewById(R.id.wait_layout).performClick();
        settle(500);
        assertEquals(View.VISIBLE, list(page).getVisibility());
        network(false); // a failed refresh ends and keeps the list
        // The selection tab sits in the bottom nav fragment's child manager under sub_content.
        CouponSelectFragment tab = (CouponSelectFragment) nav(main).getChildFragmentManager().findFragmentById(R.id.sub_content);
        int rows = cards(list(page)).getCount();
        tab.refreshCurrentList();
        settle(500);
        network(true);
        // A header position of a HeaderViewListAdapter returns the list's own header view, so this
        // one view also shows the header states that come later.
        View header = list(page).getAdapter().getView(0, null, list(page));
        assertTrue(shows(header, "下拉刷新"));
        assertEquals(rows, cards(list(page)).getCount());
        tab.refreshCurrentList(); // and a later refresh runs and ends
        // Right after refreshCurrentList, before any settle, the header shows the refreshing text;
        // after the reply it is back on the pull text.
        assertTrue(shows(header, "正在刷新"));
        settle(500);
        assertTrue(shows(header, "下拉刷新"));
    }

    /** J36 rules, after the first page: a failed reply ends a refresh or a load-more; a refresh after the last page pages again. */
    @Test
    public void listEndsFailedRepliesAndPagesAgainAfterRefresh() {
        SearchActivity host = open(SearchActivity.class, new Intent());
        // The list fragment is committed into the search screen's container with commitNow, so it
        // is attached before the settle and the list lookups.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.search_container,
                CouponListFragment.newInstance("全部", new CouponListModel(1, "qqhd", 0), true)).commitNow();
        settle(500);
        PullToRefreshListView list = list(host.findViewById(R.id.search_container));
        assertEquals((inAct("qqhd").size() + 1) / 2, cards(list).getCount()); // 20 coupons: one full page
        endFailedReplies(list);
        ((ViewGroup) footer(list)).getChildAt(0).performClick(); // retry: the empty page 2 ends paging
        settle(500);
        assertTrue(shows(footer(list), "没有更多了"));
        refreshAndPageAgain(list);
    }

    private static View footer(PullToRefreshListView list) {
        // The footer is the last position of the wrapping adapter, after all rows.
        return list.getAdapter().getView(list.getCount() - 1, null, list);
    }

    private static void scrollToEnd(PullToRefreshListView list) {
        // Reports the last two positions as visible out of the full count, which is the scroll
        // that the list takes as reaching the end.
        list.onScroll(list, list.getCount() - 2, 2, list.getCount());
    }

    /** A state-false reply to a refresh ends it, and one to a load-more offers the retry; the rows stay. */
    private static void endFailedReplies(PullToRefreshListView list) {
        int rows = cards(list).getCount();
        View header = list.getAdapter().getView(0, null, list);
        // From here every reply is a state-false body, until the network(true) at the end restores
        // normal answers for the caller.
        TestSupport.answerAll("{\"state\":false}");
        // The refresh receives the failed reply, and its header must go back to the pull text
        // instead of staying on refreshing.
        list.startRefresh();
        settle(500);
        assertTrue(shows(header, "下拉刷新"));
        // A load-more that gets the failed reply shows the footer's tap-to-retry text, and no rows
        // are lost.
        scrollToEnd(list);
        settle(500);
        assertTrue(shows(footer(list), "加载失败，点击重试"));
        assertEquals(rows, cards(list).getCount());
        network(true);
    }

    /** After the last page, a refresh turns load-more on again: scrolling to the end asks for page 2. */
    private static void refreshAndPageAgain(PullToRefreshListView list) {
        // The refresh reloads page 1 and turns load-more on again, so the scroll right after it
        // already shows the loading footer before the settle.
        list.startRefresh();
        settle(500);
        scrollToEnd(list);
        assertTrue(shows(footer(list), "正在加载..."));
        settle(500);
    }

    private static boolean shows(View v, String text) {
        // A view that is not VISIBLE hides everything under it, so the search stops there.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // The loop condition tests ViewGroup first, so plain views skip the loop and the cast is
        // never reached for them.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test // J37
    public void categoryListOrdersSelectionByCouponValue() {
        MainActivity main = open(MainActivity.class, new Intent());
        // Clicking the main title opens the category screen for category 11, whose toolbar reads
        // 精选.
        main.findViewById(R.id.title_layout).performClick();
        Intent intent = started(100);
        CategoryDetailActivity cat = open(CategoryDetailActivity.class, intent);
        assertEquals("精选", text(cat.getWindow().getDecorView(), R.id.toolbar_tv));
        JsonObject top = Ball.top(11);
        // The first row's left card must be the coupon that Ball.top(11) gives.
        assertEquals(top.get("title").getAsString(), firsts(list(cat.getWindow().getDecorView())).get(0));
        cat.findViewById(R.id.search_edittext).performClick();
        // The search box hands the category on to the search screen as ARG_SEARCH_CAT.
        assertEquals(11, started(100).getIntExtra(CouponListFragment.ARG_SEARCH_CAT, 0));
    }

    @Test
    public void categoryPagingStopsAfterTotal() {
        CategoryDetailActivity cat = open(CategoryDetailActivity.class, new Intent().putExtra("cat", 0).putExtra("title", "全部"));
        PullToRefreshListView list = list(cat.getWindow().getDecorView());
        int all = TestSupport.data().getAsJsonArray("coupons").size();
        assertEquals(10, cards(list).getCount()); // 20 a page, two a row
        list.onScroll(list, list.getCount() - 2, 2, list.getCount()); // scrolled to the end
        settle(500);
        // One load-more brings in all the rest, so the data file must hold more than 20 and at
        // most 40 coupons; with 33 the list would grow from 10 rows to (33 + 1) / 2 = 17.
        assertEquals((all + 1) / 2, cards(list).getCount());
        assertTrue(shows(list.getAdapter().getView(list.getCount() - 1, null, list), "没有更多了"));
        // Refreshing and then paging again replaces the rows rather than appending to them, so the
        // count stays at (all + 1) / 2.
        refreshAndPageAgain(list);
        assertEquals((all + 1) / 2, cards(list).getCount());
    }

    @Test
    public void categoryEndsFailedReplies() {
        CategoryDetailActivity cat = open(CategoryDetailActivity.class, new Intent().putExtra("cat", 0).putExtra("title", "全部"));
        PullToRefreshListView list = list(cat.getWindow().getDecorView());
        endFailedReplies(list);
        network(false); // a refresh that fails on the network ends too
        list.startRefresh();
        settle(500);
        network(true);
        assertTrue(shows(list.getAdapter().getView(0, null, list), "下拉刷新"));
    }

    @Test
    public void emptyCategoryOffersRetry() {
        // Category 99 has no coupons, so the wait text offers a retry and the list is GONE.
        CategoryDetailActivity cat = open(CategoryDetailActivity.class, new Intent().putExtra("cat", 99).putExtra("title", "空"));
        View root = cat.getWindow().getDecorView();
        assertEquals("暂时没有优惠券，点击重试", text(root, R.id.wait_textview));
        assertEquals(View.GONE, list(root).getVisibility());
        root.findViewById(R.id.wait_layout).performClick();
        // The tap shows the loading text at once, before any reply; once the empty reply is in,
        // the retry text is back.
        assertEquals(cat.getString(R.string.loading_wait), text(root, R.id.wait_textview));
        settle(500);
        assertEquals("暂时没有优惠券，点击重试", text(root, R.id.wait_textview));
    }

    @Test // J38
    public void promoScreenHasOneTabPerCategoryOfTheAct() {
        EChoicenessActiveActivity promo = open(EChoicenessActiveActivity.class, new Intent().putExtra("act", "9k9"));
        ViewPager pager = promo.findViewById(R.id.select_view_pager);
        // A tab is expected for each promo category that at least one 9k9 coupon has as its pcat,
        // in promoCats order, and the tab's title is the category's v value.
        List<String> expected = new ArrayList<>();
        for (JsonElement k : TestSupport.data().getAsJsonArray("promoCats")) {
            for (JsonObject c : inAct("9k9")) {
                if (c.get("pcat").getAsString().equals(k.getAsJsonObject().get("k").getAsString())) {
                    expected.add(k.getAsJsonObject().get("v").getAsString());
                    // Stopping at the first matching coupon adds each category only once.
                    break;
                }
            }
        }
        assertEquals(expected.size(), pager.getAdapter().getCount());
        assertEquals(expected.get(0), pager.getAdapter().getPageTitle(0));
        assertNotNull(cards(list(pager)));
        // The title bar's back button finishes the screen.
        promo.findViewById(R.id.title_bar_back).performClick();
        assertTrue(promo.isFinishing());
    }
}
