/*
 * Drives the novice red-packet flow through MainActivity and RedPackageActivity under Robolectric,
 * with the local backend started once for the class. Before each test the welcome flag is stored
 * and the user store, floating card and hint window go through TestSupport.fresh, so each test
 * starts without rows or shown windows. With no user row the popup is the login variant; signing
 * in on tab 2 opens the WeChat variant when overlays are allowed and the copy variant when they
 * are not. The floating card and the hint window are checked on the last view added to the shadow
 * window manager.
 */
package com.yn.rebate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.backend.Backend;
import com.torvovex.helper.TestSupport;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.utils.PrefsUtils;
import com.yn.rebate.activity.RedPackageActivity;
import com.yn.rebate.storage.UserInfoStore;
import com.yn.rebate.util.RedPacketOpener;
import com.yn.rebate.view.HintWindowManager;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J61-J66: the novice red packet, its popups, the floating code card and the reward hint window. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketJobsTest {

    /**
     * Runs once for the whole class, since the sign-in in j63 and j64 waits on the server's reply.
     */
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void returningUser() {
        // Stored before main(...) builds any activity, since every test here expects the welcome
        // flag to be set already.
        PrefsUtils.put(LoadingActivity.WELCOME_SHOWN_KEY, true);
        TestSupport.fresh(UserInfoStore.class);
        TestSupport.fresh(RedPacketOpener.class);
        TestSupport.fresh(HintWindowManager.class);
    }

    /**
     * Builds and sets up MainActivity with the given tab in select_position; the tests use 0 for
     * the start tab and 2 for the "me" tab with the login form.
     */
    private static MainActivity main(int tab) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(TestSupport.app(), MainActivity.class).putExtra("select_position", tab)).setup().get();
    }

    /** A new account signs in on the "me" tab; its novice code opens the red-packet popup. */
    private static RedPackageActivity noviceRedAfterLogin(String account) {
        MainActivity main = main(2);
        TestSupport.started(RedPackageActivity.class); // the login variant, J61
        ((TextView) main.findViewById(R.id.person_wechat_et)).setText(account);
        main.findViewById(R.id.person_login_bt).performClick();
        // A one-slot array lets the lambda below keep the intent it finds, since a lambda may only
        // capture effectively final locals.
        final Intent[] red = new Intent[1];
        // Polls for up to 10000 ms, because the launch follows the server's reply rather than the
        // click itself.
        assertTrue(TestSupport.until(() -> (red[0] = TestSupport.started(RedPackageActivity.class)) != null, 10000));
        // The popup must carry the account just typed, which j63 later expects to see on the
        // floating card.
        assertEquals(account, red[0].getStringExtra("novice_wechat_id"));
        return Robolectric.buildActivity(RedPackageActivity.class, red[0]).setup().get();
    }

    /**
     * Returns the view most recently added through the window manager; on an empty list
     * views.get(-1) throws IndexOutOfBoundsException, so it is called only right after a show.
     */
    private static View lastWindow() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(TestSupport.app().getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.get(views.size() - 1);
    }

    @Test
    public void j61_noviceCheckOpensLoginPopupOnlyWithoutAnyUser() {
        main(0);
        // With no user row the first launch must be type 0, the login variant; the default -1
        // makes a missing extra fail the check.
        assertEquals(0, TestSupport.started(RedPackageActivity.class).getIntExtra("novice_red_type", -1));
        UserInfoStore.getInstance().saveActiveCode("someone", "NV1");
        main(0);
        // Once any row exists, even for another WeChat id, building MainActivity again must start
        // no popup.
        assertNull(TestSupport.started(RedPackageActivity.class));
    }

    @Test
    public void j62_loginVariantLeadsToMeTab() {
        MainActivity main = main(0);
        RedPackageActivity red = Robolectric.buildActivity(RedPackageActivity.class, TestSupport.started(RedPackageActivity.class)).setup().get();
        TextView open = red.findViewById(R.id.float_open_layout);
        assertEquals("请登录后立即领取", open.getText().toString());
        open.performClick();
        // Gives queued work a turn before the finish and the visible login layout are checked.
        TestSupport.settle(0);
        assertTrue(red.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.person_login_layout).getVisibility());

        // Built without an intent, the popup's close button must still finish it.
        RedPackageActivity other = Robolectric.buildActivity(RedPackageActivity.class).setup().get();
        other.findViewById(R.id.close_bt).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void j63_wechatVariantHandsOverToWeChatWithFloatingCode() {
        // Overlay permission is granted, so the sign-in below yields the WeChat variant, whose
        // button can show the floating card.
        ShadowSettings.setCanDrawOverlays(true);
        RedPackageActivity red = noviceRedAfterLogin("j63_user");
        TextView open = red.findViewById(R.id.float_open_layout);
        assertEquals("立即去微信领取", open.getText().toString());
        open.performClick();
        // Without the WeChat package the click only shows a toast and must not show the card.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(RedPacketOpener.getInstance().isShowing());

        Kit.install("com.tencent.mm");
        open.performClick();
        // Once the package is installed, the same click hands an intent to com.tencent.mm and
        // shows the card as well.
        assertEquals("com.tencent.mm", TestSupport.handedOver().getComponent().getPackageName());
        assertTrue(RedPacketOpener.getInstance().isShowing());
        String card = Kit.texts(lastWindow());
        // The card must name the account and a code starting with NV; passing card as the message
        // prints the whole text when the check fails.
        assertTrue(card, card.contains("添加微信号 j63_user 加为好友") && card.contains("发送红包码 NV"));
        // Removes the card's window so it does not stay attached after the test.
        RedPacketOpener.getInstance().dismiss();
    }

    @Test
    public void j64_copyVariantLinksAndButtonsCopyTheirValues() {
        // Overlays are refused, so the sign-in yields the copy variant, with the code as a link in
        // its second line.
        ShadowSettings.setCanDrawOverlays(false);
        RedPackageActivity red = noviceRedAfterLogin("j64_user");
        TextView two = red.findViewById(R.id.novice_red_package_tv_two);
        String code = red.getIntent().getStringExtra("novice_red_code");
        Spanned text = (Spanned) two.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // The one link must be a plain ClickableSpan rather than a URLSpan and must cover exactly
        // the code text.
        assertFalse(links[0] instanceof URLSpan);
        assertEquals(code, text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // Clicking the span copies the code; with WeChat still missing, the toast asks for it to
        // be installed.
        links[0].onClick(two);
        assertEquals(code, Kit.clip());
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        Kit.install("com.tencent.mm");
        // After the install, the first copy button copies the WeChat id, confirms with a toast and
        // hands over to WeChat.
        red.findViewById(R.id.copy_one).performClick();
        assertEquals("j64_user", Kit.clip());
        assertEquals("成功复制微信号", ShadowToast.getTextOfLatestToast());
        assertEquals("com.tencent.mm", TestSupport.handedOver().getComponent().getPackageName());
    }

    @Test
    public void j65_floatingCardCopiesDragsSnapsAndCloses() {
        RedPacketOpener opener = RedPacketOpener.getInstance();
        opener.show("wx_a", "RC9");
        View card = lastWindow();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) card.getLayoutParams();
        // The card starts with its top at half the display height, e.g. lp.y 640 on a 1280 px tall
        // screen.
        assertEquals(TestSupport.app().getResources().getDisplayMetrics().heightPixels / 2, lp.y);
        card.findViewById(R.id.copy_redcode_number).performClick();
        assertEquals("RC9", Kit.clip());
        assertEquals("成功复制红包码", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.copy_wechat_name).performClick();
        assertEquals("wx_a", Kit.clip());

        // grabbed 10 px inside its left edge and moved: the card's left edge follows the finger
        int width = TestSupport.app().getResources().getDisplayMetrics().widthPixels;
        touch(card, MotionEvent.ACTION_DOWN, 10, 5);
        touch(card, MotionEvent.ACTION_MOVE, 60, 55);
        // Worked: the finger goes down at x 10 and moves to x 60, so the left edge moves to 60 -
        // 10 = 50; gravity must be TOP|LEFT for lp.x to mean that edge.
        assertEquals(Gravity.TOP | Gravity.LEFT, lp.gravity);
        assertEquals(50, lp.x);
        touch(card, MotionEvent.ACTION_UP, width - 20, 55);
        // Released 20 px short of the right edge, the card must end with lp.x equal to the full
        // display width.
        assertEquals(width, lp.x); // snapped to the right side

        card.findViewById(R.id.closed_bt).performClick();
        assertFalse(opener.isShowing());
        // The close button must both clear the opener's showing state and detach the card's view.
        assertFalse(card.isAttachedToWindow());
    }

    /**
     * Down time, event time and meta state are all 0; only the action and the coordinates matter
     * to these checks.
     */
    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void j66_hintWindowOpensTheAppAndClosesItself() {
        HintWindowManager hint = HintWindowManager.getInstance();
        hint.show();
        View window = lastWindow();
        assertEquals("请打开TorvoVex查看", ((TextView) window.findViewById(R.id.hint_window_desc)).getText().toString());
        NotificationManager nm = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 79 is posted first so the click can be seen to cancel it.
        nm.notify(79, new Notification());
        window.performClick();
        assertNotNull(TestSupport.started(LoadingActivity.class));
        assertFalse(hint.isShowing());
        // Clicking the window must start LoadingActivity, hide the window and remove notification
        // 79.
        assertNull(shadowOf(nm).getNotification(79));

        hint.show();
        // Shown again and left alone, the window must be gone after 5000 ms.
        TestSupport.settle(5000);
        assertFalse(hint.isShowing());
    }
}
