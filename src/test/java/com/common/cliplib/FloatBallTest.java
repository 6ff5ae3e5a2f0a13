/*
 * Tests the floating coupon ball end to end against a local Backend that is started once for the
 * class. The tests copy text to the clipboard, drive the TipViewController lookup, and check the
 * intents it opens, the reward hint and the snapping to the screen edge. Each test starts from a
 * fresh controller singleton. The TestSupport helpers started, settle and until advance the clock
 * and wait for results. The in-app lookup tests pass callback, and the clip helper points the
 * controller at chosen endpoints to drive the backup and failure paths.
 */
package com.common.cliplib;

import com.torvovex.helper.TestSupport;
import static com.common.cliplib.Ball.*;
import static com.torvovex.helper.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.*;
import com.common.cliplib.activity.*;
import com.common.cliplib.clip.Clip;
import com.common.cliplib.network.data.*;
import com.common.cliplib.util.*;
import com.google.gson.*;
import com.torvovex.backend.Backend;
import com.torvovex.helper.activity.MainActivity;
import com.yn.rebate.Kit;
import com.yn.rebate.activity.OrderActivity;
import java.nio.charset.StandardCharsets;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowSystem;

/** The floating coupon ball (J77-J83) and the lookup rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    /**
     * Builds a shared Taobao message: the first %s takes the coupon title and the second takes its
     * tkl code.
     */
    private static final String TEXT = "【%s】复制这条信息%s，打开手机淘宝即可查看";
    private TipViewController tvc;
    /**
     * One-element arrays let the lambda below write the result and a flag that the test then
     * reads.
     */
    private final Coupon[] answer = new Coupon[1];
    private final boolean[] answered = new boolean[1];
    private final TipViewController.ChangeOverCallback callback = (c, fromClip) -> {
        answer[0] = c;
        answered[0] = true;
    };

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void fresh() throws Exception {
        // Resets the static mInstance so each test gets a new controller with no state carried
        // over from the last one.
        TestSupport.fresh(TipViewController.class, "mInstance");
        tvc = TipViewController.getInstance();
        PrefStore.put("server_click_num", 100); // no red-code request in between (J83 sets its own)
    }

    private static void copy(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
    }

    private static String link(JsonObject c) {
        return "https://item.taobao.com/item.htm?spm=a1z10&id=" + c.get("itemId").getAsString();
    }

    /**
     * Supplies the main and backup URLs as UTF-8 bytes and the test backend's public key, so a
     * test can point the lookup at any endpoint.
     */
    private static AbstractClip clip(final String main, final String backup) {
        return new AbstractClip() {
            public byte[] getBytesApiUrl() {
                return main.getBytes(StandardCharsets.UTF_8);
            }

            public byte[] getBackUpBytes() {
                return backup.getBytes(StandardCharsets.UTF_8);
            }

            public String getPubKey() {
                return Backend.publicKey();
            }
        };
    }

    @Test // J77
    public void copiedTextWithCouponIsLookedUp() {
        JsonObject c = coupon("5610002");
        copy(String.format(TEXT, c.get("title").getAsString(), c.get("tkl").getAsString()));
        Intent open = started(15000);
        // The opened link must be the coupon's longurl with the &ky=AciHpe suffix appended.
        assertEquals(c.get("longurl").getAsString() + "&ky=AciHpe", open.getDataString());
    }

    @Test // J78
    public void foundCouponOpensInShopOrCouponPage() {
        JsonObject c = coupon("5610001");
        copy(link(c));
        Intent open = started(15000);
        assertEquals("com.taobao.taobao", open.getPackage());
        assertEquals(c.get("longurl").getAsString() + "&ky=AciHpe", open.getDataString());

        // With auto-open off, a found coupon opens CouponActivity instead of the shop app.
        PrefStore.put("copy_auto_open", false);
        copy(link(coupon("5610003")));
        Intent page = started(15000);
        assertEquals(CouponActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(coupon("5610003").get("longurl").getAsString(),
                ((Coupon) page.getSerializableExtra("key_coupon")).getLongurl());
    }

    @Test // J79
    public void rewardHintShowsAmountFromConfig() {
        JsonObject c = coupon("5610006");
        copy(link(c));
        started(15000);
        // Gives the ball time to switch to the favor icon before the hint is read.
        settle(1000);
        assertEquals(TipViewController.IconType.favor, tvc.getIconType());
        // commission 40.2, band 20-50: 0.2 x 40.2 = 8.04 (cap 10), x apprentice ratio 0.5
        assertEquals("购买该商品后预估可得￥4.02元鼓励金\n付款后点击订单编号栏「复制」按钮，同步订单", hint());
    }

    @Test // J80
    public void inAppConversionAnswersTheCallerOnly() {
        tvc.setClip2(new Clip());
        tvc.loadingChangeForApp(coupon("5610004").get("id").getAsString(), true, false, callback);
        until(() -> answered[0], 10000);
        assertEquals(coupon("5610004").get("longurl").getAsString(), answer[0].getLongurl());
        // The in-app path answers the callback without attaching a ball window.
        assertNull(ball());
        answered[0] = false; // a later clipboard lookup goes to the ball again, not to this caller
        copy(link(coupon("5610004")));
        assertEquals("com.taobao.taobao", started(15000).getPackage());
        // The later clipboard lookup must not reach the earlier caller's callback.
        assertTrue(!answered[0]);
    }

    @Test // J81
    public void ballTucksAndSnapsToNearerEdge() {
        tvc.showView();
        settle(0);
        assertEquals(TipViewController.IconType.coupon, tvc.getIconType());
        // After 4000 ms without a touch, the ball tucks into the right edge.
        settle(4000);
        assertEquals(TipViewController.IconType.hide_right, tvc.getIconType());
        long t = SystemClock.uptimeMillis();
        // Drags the ball from (600, 500) to (150, 600). After release it snaps to the left edge,
        // which is stored as x = 0.
        ball().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 500, 0));
        ball().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 600, 0));
        ball().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 600, 0));
        settle(1000);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(0, FloatPositionStore.getInt(app, "float_view_port_x", -1));
        tvc.showTransFloatView();
        assertEquals(TipViewController.IconType.trans, tvc.getIconType());
    }

    @Test // J82
    public void copiedOrderNumberIsSyncedThenTapToOpenCoupon() {
        // Opens MainActivity on tab 2, where the PersonFragment login form takes the account
        // order_sync.
        MainActivity me = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("select_position", 2)).setup().get();
        ((TextView) me.findViewById(com.app.miaoquanmao.R.id.person_wechat_et)).setText("order_sync");
        me.findViewById(com.app.miaoquanmao.R.id.person_login_bt).performClick();
        // The login is complete once handleUserInfo has stored the wechat_id pref.
        until(() -> "order_sync".equals(PrefStore.getString("wechat_id", null)), 10000);
        // The ball is expected to sync this copied order number.
        copy("3160140913038899");
        // Runs at most ten main-looper tasks and stops as soon as the loading view shows, so the
        // hint can be read before the backend's reply clears it.
        for (int i = 0; i < 10 && !shown(R.id.float_loading); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // the ball's steps, queued before any reply
        }
        assertEquals("正在同步订单数据", hint());
        assertTrue(shown(R.id.float_loading));
        assertTrue(until(() -> !shown(R.id.float_loading), 10000)); // the Order/add reply ends it
        // The synced order must appear in the first tab, in adapter row 1.
        ListView today = Kit.orderTab(Robolectric.buildActivity(OrderActivity.class).setup().get(), 0);
        assertTrue(Kit.texts(today.getAdapter().getView(1, null, today)).startsWith("订单编号：3160140913038899|"));
        String url = coupon("5610005").get("longurl").getAsString();
        // Sets a Tmall coupon result directly, so tapping the ball must open the Tmall app within
        // 1000 ms.
        tvc.showSearchCouponOver(url, TipViewController.APP_TYPE.TM, 5.1f);
        ball().performClick();
        Intent open = started(1000);
        assertEquals("com.tmall.wireless", open.getPackage());
        assertEquals(url + "&ky=AciHpe", open.getDataString());
    }

    @Test // J83
    public void lookupPastDailyThresholdFetchesRedCode() {
        // Three clicks today against a server threshold of 3 put the count at the threshold, which
        // is what makes getCodeIfNeed fetch a red code.
        PrefStore.put("last_click_time", ShadowSystem.currentTimeMillis());
        PrefStore.put("click_number", 3);
        PrefStore.put("server_click_num", 3);
        tvc.getCodeIfNeed();
        until(() -> PrefStore.getString("click_red_code", null) != null, 10000);
        JsonObject red = TestSupport.data().getAsJsonObject("redCode");
        // The stored code must be one of the data file's type-1 codes.
        assertTrue(red.getAsJsonObject("codes").getAsJsonArray("1").toString()
                .contains("\"" + PrefStore.getString("click_red_code", null) + "\""));
        // The reply also replaces server_click_num with the file's minclicktotal.
        assertEquals(red.get("minclicktotal").getAsInt(), PrefStore.getInt("server_click_num", 0));
        settle(3000);
        // After another 3000 ms, the welfare screen must open.
        assertEquals(HaveWelfareActivity.class.getName(), started(500).getComponent().getClassName());
    }

    @Test
    public void rewardBandsAndRatios() {
        // The condition is never true, so this always waits the full 1000 ms, letting the app's
        // own config reply land before the config is overwritten below.
        until(() -> false, 1000); // the app's own Config/info reply comes first
        // Pairs of commission and expected amount under the built-in bands; for example, 4 gives
        // 1.6 and 200 gives 15.
        float[][] cases = {{4, 1.6f}, {10, 3f}, {40, 8f}, {200, 15f}};
        for (float[] k : cases) { // no config: the built-in bands
            tvc.setCommissionConfig(null);
            assertEquals(k[1], amount(k[0]), 0.001);
        }
        tvc.setCommissionConfig(new Gson().fromJson("{commissionconfig:[{mincommission:0,maxcommission:10,"
                + "proportion:0.5,defaultmaxmoney:3}],apprentice_ratio:0,commission_ratio:[{level_id:2,"
                + "commission_ratio:2}]}", CommissionConfig.class));
        assertEquals(1f, amount(4), 0.001); // 4 x 0.5, ratio 0 counts as 0.5
        assertEquals(1.5f, amount(10), 0.001); // capped at 3
        assertEquals(10f, amount(20), 0.001); // no band: the commission itself
        PrefStore.put(TipViewController.USER_LEVEL, 2);
        assertEquals(1f, amount(4), 0.001); // level ratio needs the super flag too
        PrefStore.put(TipViewController.USER_SUPER, "1");
        assertEquals(2f, amount(4), 0.001);
        // A commission of 0 shows the generic random-reward text instead of an amount.
        tvc.showCouponTipFloatView(false, 0);
        settle(0);
        assertEquals("购买该商品可获得推广联盟的随机鼓励金", hint());
    }

    /**
     * Shows the tip for a given commission and extracts the number between ￥ and 元 from the hint.
     * The (?s) flag lets .* match across the line break.
     */
    private float amount(float commission) {
        tvc.showCouponTipFloatView(false, commission);
        settle(0);
        return Float.parseFloat(hint().replaceAll("(?s).*￥([0-9.]+)元.*", "$1"));
    }

    @Test
    public void httpErrorSwitchesToBackupEndpoint() {
        // The backend does not serve the main endpoint, so the first try fails and the lookup
        // moves to the backup endpoint.
        tvc.setClip2(clip("http://coupon-api.example/api.php/Clip/none", "http://coupon-api.example/api.php/Clip/convert2"));
        tvc.loadingChangeForApp(coupon("5610007").get("itemId").getAsString(), true, false, callback);
        settle(0);
        // There is no answer right after the first failure; the backup call only comes about a
        // second later.
        assertTrue(!answered[0]);
        settle(1000);
        until(() -> answered[0], 5000);
        assertEquals(coupon("5610007").get("longurl").getAsString(), answer[0].getLongurl());
    }

    @Test
    public void failRepliesRetryWithinBudgetThenGiveUp() {
        // An unknown id gets fail replies. Five tries a second apart all stay unanswered, and then
        // the lookup gives up and answers null.
        tvc.setClip2(new Clip());
        tvc.loadingChangeForApp("999000111", true, false, callback);
        for (int i = 0; i < 5; i++) {
            settle(i == 0 ? 0 : 1000);
            assertTrue("gave up after " + (i + 1) + " tries", !answered[0]);
        }
        settle(1000);
        until(() -> answered[0], 3000);
        assertNull(answer[0]);
    }

    @Test
    public void finalNonOkReplyEndsInAppLookup() {
        // The main endpoint returns a reply that is not a coupon result and no backup is given, so
        // the callback receives null.
        tvc.setClip2(clip("http://coupon-api.example/api.php/Config/info", ""));
        tvc.loadingChangeForApp("580001037389", true, false, callback);
        until(() -> answered[0], 5000);
        assertTrue(answered[0]);
        assertNull(answer[0]);
    }
}
