/*
 * Checks the "me" tab and the screens it opens for an account stored as wechat_id, with the local
 * backend answering from its data file. meTab builds MainActivity on tab 2 and waits for the level
 * line; open builds the activity whose launch TestSupport.started last reported. Expected values
 * such as order, ranking and grade texts are computed from TestSupport.data(), so they follow the
 * data file. The controller is kept in a field because j72 sends new intents to the same activity.
 */
package com.yn.rebate.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvovex.backend.Backend;
import com.torvovex.helper.TestSupport;
import com.torvovex.helper.activity.BrowserActivity;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.utils.PrefsUtils;
import com.torvovex.helper.view.PullToRefreshListView;
import com.yn.rebate.Kit;
import com.yn.rebate.activity.GetEnGoldDialogActivity;
import com.yn.rebate.activity.GradeDetailActivity;
import com.yn.rebate.activity.MeteorShowerActivity;
import com.yn.rebate.activity.OrderActivity;
import com.yn.rebate.activity.UpdradeDialogActivity;
import com.yn.rebate.storage.UserInfoStore;
import com.yn.rebate.view.meteorshower.ExplosionSprite;
import com.yn.rebate.view.meteorshower.MeteorShowerManager;
import com.yn.rebate.view.meteorshower.MeteorShowerSurface;
import com.yn.rebate.view.meteorshower.RedPacketSprite;
import com.yn.rebate.view.meteorshower.Sprite;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** J67-J72: the "me" tab of a signed-in user and the upgrade, reward, grade, order and ranking screens. */
@RunWith(RobolectricTestRunner.class)
public class PersonJobsTest {
    /**
     * Must match an account in the data's users array and a key of its orders object, where j69
     * and ordersWithin look it up.
     */
    private static final String USER = "xiaoyu_2017";
    private ActivityController<MainActivity> main;

    @Before
    public void signedIn() {
        // Called before each test; each call also points the JVM's HTTP proxy at the local server
        // again.
        Backend.start();
        PrefsUtils.put(LoadingActivity.WELCOME_SHOWN_KEY, true);
        // Stored before MainActivity is built, so the tab shows this account as signed in.
        PrefsUtils.put("wechat_id", USER);
        TestSupport.fresh(UserInfoStore.class);
    }

    /** The "me" tab once User/getuser has answered. */
    private MainActivity meTab() {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(TestSupport.app(), MainActivity.class).putExtra("select_position", 2)).setup();
        final TextView level = main.get().findViewById(R.id.person_level_tv);
        // A text starting with LV means the user reply has been applied; up to 10000 ms is
        // allowed.
        assertTrue(TestSupport.until(() -> level.getText().toString().startsWith("LV"), 10000));
        return main.get();
    }

    /**
     * Builds the activity from the launch TestSupport.started reports, so the step before must
     * have started it.
     */
    private static <T extends android.app.Activity> T open(Class<T> activity) {
        return Robolectric.buildActivity(activity, TestSupport.started(activity)).setup().get();
    }

    /**
     * Counts USER's orders whose daysAgo is below days: 1 gives today's only, 7 the last week,
     * Integer.MAX_VALUE all. Worked: daysAgo values 0, 3 and 9 give 1, 2 and 3.
     */
    private static int ordersWithin(int days) {
        int n = 0;
        for (JsonElement o : TestSupport.data().getAsJsonObject("orders").getAsJsonArray(USER)) {
            n += o.getAsJsonObject().get("daysAgo").getAsInt() < days ? 1 : 0;
        }
        return n;
    }

    @Test
    public void j67_upgradePopupAfterLevelRise() {
        // A stored level of 1 makes the level in the user reply a rise, which the test expects to
        // open the upgrade popup.
        PrefsUtils.put("user_level", 1);
        meTab();
        UpdradeDialogActivity up = open(UpdradeDialogActivity.class);
        // The expected string lists the dialog's texts in order, each followed by "|": the close
        // mark, the message with its line break, and an empty text.
        assertEquals("×|恭喜您，会员等级提升啦！\n更多特权等你来享|", Kit.texts(up.findViewById(android.R.id.content)));
        up.findViewById(R.id.close_bt).performClick();
        assertTrue(up.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // where a bitmap scaled to its own size is the same bitmap
    public void j68_rewardDialogStartsTheRedPacketRain() {
        // A stored reward of 1.5 leads the tab to launch the reward dialog, whose take button then
        // starts MeteorShowerActivity.
        PrefsUtils.put("encourage_info_sp", "1.5");
        meTab();
        open(GetEnGoldDialogActivity.class).findViewById(R.id.engold_take_bt).performClick();
        MeteorShowerSurface surface = open(MeteorShowerActivity.class).findViewById(R.id.meteor_surface);
        TestSupport.settle(0);
        // The surface's first registered callback is invoked by hand to start the drawing.
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(surface.getHolder());
        MeteorShowerManager manager = MeteorShowerManager.getInstance();
        // Kit.field reads private fields, so these checks depend on the fields named sprites,
        // running, position and bitmap.
        final List<Sprite> sprites = Kit.field(manager, "sprites");
        long start = SystemClock.uptimeMillis();
        // More than 3 sprites within 5000 ms shows the drawing thread is producing sprites.
        assertTrue(TestSupport.until(() -> sprites.size() > 3, 5000));
        synchronized (manager) { // holds the drawing thread between two frames
            assertEquals(Boolean.TRUE, Kit.field(surface, "running"));
            Sprite packet = null;
            for (Sprite sp : sprites) {
                // Keeps the last RedPacketSprite in the list; the touch below lands 1 px inside
                // its position.
                packet = sp instanceof RedPacketSprite ? sp : packet;
            }
            int[] at = Kit.field(packet, "position");
            surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
            // Hitting a packet must append an ExplosionSprite as the last sprite.
            assertTrue(sprites.get(sprites.size() - 1) instanceof ExplosionSprite);
        }
        // the rain ends after its 10 s and clears the surface
        assertTrue(TestSupport.until(() -> {
            synchronized (manager) { // running drops before the thread clears the sprites
                return Boolean.FALSE.equals(Kit.field(surface, "running")) && sprites.isEmpty();
            }
        }, 5000));
        // At least 9000 ms must lie between the first wait and the cleared surface.
        assertTrue(SystemClock.uptimeMillis() - start >= 9000);
        for (int i = 0; i < 300; i++) { // no packet keeps an image that its scaling recycled
            // Each new 720 x 1280 sprite must keep a bitmap that is not recycled; 300 rounds
            // repeat the scaling many times over.
            Bitmap image = Kit.field(new RedPacketSprite(surface.getContext(), 720, 1280), "bitmap");
            assertFalse(image.isRecycled());
        }
    }

    @Test
    public void j69_gradePageFromTheLevelLine() {
        meTab().findViewById(R.id.person_level_tv).performClick();
        GradeDetailActivity grade = open(GradeDetailActivity.class);
        JsonObject u = null;
        for (JsonElement e : TestSupport.data().getAsJsonArray("users")) {
            // Keeps the last row whose account equals USER; with none, u stays null and the next
            // line throws.
            u = USER.equals(e.getAsJsonObject().get("account").getAsString()) ? e.getAsJsonObject() : u;
        }
        assertEquals("我的会员等级：LV" + u.get("userlevel").getAsInt() + "  " + u.get("level_name").getAsString(),
                ((TextView) grade.findViewById(R.id.level_ingo_tv)).getText().toString());
        // u.get returns JsonElements, whose string form is their JSON text: a number appears as it
        // is, a string would appear in quotes.
        assertEquals("当前积分" + u.get("integral") + "，离升级还需" + u.get("next_integral") + "个积分",
                ((TextView) grade.findViewById(R.id.upgrade_need_condition)).getText().toString());
        grade.findViewById(R.id.explain_bt).performClick();
        Intent web = TestSupport.started(BrowserActivity.class);
        // The explain button must open BrowserActivity with this page and title.
        assertEquals("http://rebate.example/member-level", web.getStringExtra(BrowserActivity.EXTRA_REQUEST_URL));
        assertEquals("会员等级说明", web.getStringExtra(BrowserActivity.EXTRA_TITLE));
    }

    @Test
    public void j70_ordersPageFromTheOrderRow() {
        meTab().findViewById(R.id.person_order_rl).performClick();
        OrderActivity orders = open(OrderActivity.class);
        // The count in the page header covers every order of USER, whatever its age.
        assertEquals(String.valueOf(ordersWithin(Integer.MAX_VALUE)),
                ((TextView) orders.findViewById(R.id.order_number)).getText().toString());
        assertEquals("今天|昨天|近7天|", Kit.texts(orders.findViewById(R.id.order_tabs)));
    }

    @Test
    public void j71_orderListPagesToTheEnd() {
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // Adapter counts include one header and one footer row, hence the minus 2; the today tab
        // must list exactly today's orders.
        assertEquals(ordersWithin(1), Kit.orderTab(orders, 0).getAdapter().getCount() - 2); // header, footer
        final ListView week = Kit.orderTab(orders, 2);
        // The week tab's first page holds 20 rows, the page size the backend uses for orders.
        assertEquals(20, week.getAdapter().getCount() - 2);
        ((PullToRefreshListView) week).onScroll(week, 19, 3, 22); // scrolled to the last row
        assertTrue(TestSupport.until(() -> week.getAdapter().getCount() - 2 == ordersWithin(7), 10000));
        // Once the last page has loaded, the footer shows only the no-more text.
        assertEquals("没有更多了|", Kit.texts(week.getAdapter().getView(week.getAdapter().getCount() - 1, null, week)));

        ((PullToRefreshListView) week).startRefresh(); // a refresh after the last page pages again
        // A refresh drops back to the first 20 rows; scrolling to the end must then page again up
        // to the week's count.
        assertTrue(TestSupport.until(() -> week.getAdapter().getCount() - 2 == 20, 10000));
        ((PullToRefreshListView) week).onScroll(week, 19, 3, 22);
        assertTrue(TestSupport.until(() -> week.getAdapter().getCount() - 2 == ordersWithin(7), 10000));
    }

    /** J71 rule: a state-false reply or a network error ends a refresh; a state-false load-more offers the retry. */
    @Test
    public void j71_failedOrderRepliesEndRefreshAndLoadMore() {
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        PullToRefreshListView week = (PullToRefreshListView) Kit.orderTab(orders, 2);
        View header = week.getAdapter().getView(0, null, week);
        // Every request from here on gets state false.
        TestSupport.answerAll("{\"state\":false}");
        week.startRefresh();
        TestSupport.settle(500);
        // The header must be back at its pull-to-refresh text, showing the refresh has ended.
        assertTrue(Kit.texts(header).startsWith("下拉刷新|"));
        week.onScroll(week, 19, 3, 22);
        TestSupport.settle(500);
        // A failed load-more leaves the footer offering a retry and keeps the 20 rows already
        // loaded.
        assertEquals("加载失败，点击重试|", Kit.texts(week.getAdapter().getView(week.getCount() - 1, null, week)));
        assertEquals(20, week.getAdapter().getCount() - 2);
        System.setProperty("http.proxyPort", "9"); // the server is out of reach
        week.startRefresh();
        TestSupport.settle(500);
        // Backend.start sets http.proxyPort back to the server's port, so later requests in this
        // JVM reach it again.
        Backend.start();
        assertTrue(Kit.texts(header).startsWith("下拉刷新|"));
    }

    @Test
    public void j72_incomeRankShowsTodayAndReloads() {
        MainActivity me = meTab();
        int count = 0;
        BigDecimal top = BigDecimal.ZERO;
        // Counts today's rows (daysAgo 0) in dayMoney and keeps their largest money value.
        for (JsonElement r : TestSupport.data().getAsJsonArray("dayMoney")) {
            if (r.getAsJsonObject().get("daysAgo").getAsInt() == 0) {
                count++;
                top = top.max(r.getAsJsonObject().get("money").getAsBigDecimal());
            }
        }
        final int today = count;
        final ListView rank = me.findViewById(R.id.encourage_list_layout);
        assertTrue(TestSupport.until(() -> rank.getAdapter() != null && rank.getAdapter().getCount() == today, 10000));
        // The first row must show the largest amount; toPlainString keeps the data's scale, so
        // 12.50 is expected as ￥12.50, not ￥12.5.
        assertEquals("￥" + top.toPlainString(), ((TextView) rank.getAdapter().getView(0, null, rank)
                .findViewById(R.id.income_rank_money_tv)).getText().toString());

        // the user leaves the "me" tab and comes back: a new ranking list loads
        main.newIntent(new Intent().putExtra("select_position", 0));
        TestSupport.settle(0);
        main.newIntent(new Intent().putExtra("select_position", 2));
        TestSupport.settle(0);
        final ListView again = me.findViewById(R.id.encourage_list_layout);
        assertTrue(TestSupport.until(() -> again.getAdapter() != null && again.getAdapter().getCount() == today, 10000));

        // a reload of the same list hands the new reply to the list
        final Object first = again.getAdapter().getItem(0);
        Kit.find(me.getSupportFragmentManager(), IncomeRankFragment.class).loadIncomeRank();
        assertTrue(TestSupport.until(() -> again.getAdapter().getItem(0) != first, 10000));
    }
}
