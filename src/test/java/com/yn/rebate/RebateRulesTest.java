/*
 * Pins the rules the rebate screens rest on. It checks TimeFormatter's relative and absolute times
 * and GradeDetailActivity's texts for each level. It checks the end of OrderActivity's paged list
 * and a pull-to-refresh that fails. It checks the reward dialog reading and clearing its stored
 * amounts. The order tests set different wechat_id values and read their lists through
 * Kit.orderTab once Backend is up.
 */
package com.yn.rebate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.backend.Backend;
import com.torvovex.helper.TestSupport;
import com.torvovex.helper.utils.PrefsUtils;
import com.torvovex.helper.view.PullToRefreshListView;
import com.yn.rebate.activity.GetEnGoldDialogActivity;
import com.yn.rebate.activity.GradeDetailActivity;
import com.yn.rebate.activity.OrderActivity;
import com.yn.rebate.util.TimeFormatter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the rebate jobs rest on: times, grade texts, the order list's end, reward amounts. */
@RunWith(RobolectricTestRunner.class)
public class RebateRulesTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void relativeTimesUpToADay() {
        // Under a minute, seconds are counted (59999 ms gives 59); minutes run up to 60, then
        // hours and minutes follow (5400000 ms is 1 h 30 min); past 86400000 ms the text is empty.
        assertEquals("59秒前", TimeFormatter.formatRelativeTime(59_999));
        assertEquals("1分钟前", TimeFormatter.formatRelativeTime(60_000));
        assertEquals("60分钟前", TimeFormatter.formatRelativeTime(3_600_000));
        assertEquals("1小时30分钟前", TimeFormatter.formatRelativeTime(5_400_000));
        assertEquals("24小时0分钟前", TimeFormatter.formatRelativeTime(86_400_000));
        assertEquals("", TimeFormatter.formatRelativeTime(86_400_001));
        long t = TimeFormatter.parseDateToMillis("2017-06-12 10:20:00");
        assertEquals("06-12 10:20", TimeFormatter.formatTime("MM-dd HH:mm", t));
        // Text in another layout and null both give -1 rather than throwing.
        assertEquals(-1L, (long) TimeFormatter.parseDateToMillis("12.06.2017"));
        assertEquals(-1L, (long) TimeFormatter.parseDateToMillis(null));
    }

    @Test
    public void gradeTextsPerLevel() {
        // Both arrays are indexed by level minus one, for levels 1 to 5.
        String[] depth = {"0", "1", "3", "6", "9"};
        String[] ratio = {"无", "返利系数\n正常", "返利系数\n正常", "返利系数\n加倍", "返利系数\n加倍"};
        for (int level = 1; level <= 5; level++) {
            GradeDetailActivity a = Robolectric.buildActivity(GradeDetailActivity.class,
                    new Intent(TestSupport.app(), GradeDetailActivity.class).putExtra("level", level)
                            .putExtra("level_name", "N").putExtra("integral", 120).putExtra("next_integral", 80))
                    .setup().get();
            assertEquals("推广级数\n" + depth[level - 1], text(a, R.id.privilege_tv_one));
            assertEquals(ratio[level - 1], text(a, R.id.privilege_tv_five));
            // Level 5 replaces the upgrade hint; lower levels print the integral 120 and
            // next_integral 80 passed in the intent.
            assertEquals(level == 5 ? "您当前已为最高等级！" : "当前积分120，离升级还需80个积分",
                    text(a, R.id.upgrade_need_condition));
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void orderListWithFewRowsEndsWithoutFooterAndEmptyDaysSayNoData() {
        PrefsUtils.put("wechat_id", "ahai_1990");
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        final ListView week = Kit.orderTab(orders, 2);
        int rows = week.getAdapter().getCount();
        // Needs a short list: more than two rows and at most eleven.
        assertTrue(rows > 2 && rows <= 11);
        ((PullToRefreshListView) week).onScroll(week, 0, rows, rows);
        TestSupport.settle(500);
        assertEquals(rows, week.getAdapter().getCount());
        assertEquals("", Kit.texts(week.getAdapter().getView(rows - 1, null, week)));
        // Some day tab in the pager must report 暂无数据... because it has no orders.
        assertTrue(TestSupport.until(() -> Kit.texts(orders.findViewById(R.id.order_view_pager)).contains("暂无数据..."), 10000));
    }

    @Test
    public void failedPullToRefreshIsCompleted() {
        PrefsUtils.put("wechat_id", "xiaoyu_2017");
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        final PullToRefreshListView today = (PullToRefreshListView) Kit.orderTab(orders, 0);
        final android.view.View header = today.getAdapter().getView(0, null, today);
        String port = System.getProperty("http.proxyPort");
        // Proxy port 9 makes requests fail; the finally block restores the old value so later
        // tests reach the server.
        System.setProperty("http.proxyPort", "9"); // the server is out of reach
        try {
            today.startRefresh();
            // The header reads 正在刷新 while the request runs, and must return to 下拉刷新 after the
            // failure.
            assertEquals("正在刷新|", Kit.texts(header));
            assertTrue(TestSupport.until(() -> Kit.texts(header).startsWith("下拉刷新|"), 10000));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void rewardAmountsAreListedSummedAndTakenOnce() {
        // Amounts are stored joined by =; 1.5 + 0.3 + 12.25 sums to 14.05.
        PrefsUtils.put("encourage_info_sp", "1.5=0.3=12.25");
        GetEnGoldDialogActivity gold = Robolectric.buildActivity(GetEnGoldDialogActivity.class).setup().get();
        assertEquals("恭喜您获得￥1.5元鼓励金\n恭喜您获得￥0.3元鼓励金\n恭喜您获得￥12.25元鼓励金",
                text(gold, R.id.engold_items_tv));
        assertEquals("共计￥14.05元", text(gold, R.id.engold_total_tv));
        // Reading the amounts empties encourage_info_sp, so a second dialog has nothing to show
        // and finishes at once.
        assertEquals("", PrefsUtils.getString("encourage_info_sp", null));
        assertTrue(Robolectric.buildActivity(GetEnGoldDialogActivity.class).setup().get().isFinishing());
    }
}
