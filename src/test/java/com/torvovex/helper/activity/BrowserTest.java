/*
 * Job tests of the in-app browser: the help index that opens it, loading a page under its title
 * and settings, back handling, load errors, dial links, downloads, recreation and a start from
 * outside an activity. Each browser is built with the same page and title, and the WebView's calls
 * are read back through Robolectric's shadow.
 */
package com.torvovex.helper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.helper.Screens;
import com.torvovex.helper.TestSupport;
import com.torvovex.helper.fragment.BrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private static final String PAGE = "http://help.example/s?id=1";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a browser through to resumed with PAGE and its title, then runs posted work so the
     * page fragment is in place before any check.
     */
    private ActivityController<BrowserActivity> controller() {
        ActivityController<BrowserActivity> c = Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class)
                .putExtra(BrowserActivity.EXTRA_REQUEST_URL, PAGE).putExtra(BrowserActivity.EXTRA_TITLE, "隐藏优惠券"))
                .setup();
        TestSupport.settle(0);
        return c;
    }

    private BrowserActivity browser() {
        return controller().get();
    }

    /** J58: the settings help row opens the help index, whose 9 rows open their pages. */
    @Test
    public void helpIndexOpensItsPages() {
        // Robolectric only records the started activity, so the help screen is built by hand after
        // the intent is checked.
        Robolectric.buildActivity(FunctionSettingActivity.class).setup().get()
                .findViewById(R.id.funsetting_question_click_rl).performClick();
        assertNotNull(TestSupport.started(HelperUserActivity.class));
        HelperUserActivity help = Robolectric.buildActivity(HelperUserActivity.class).setup().get();
        int[] rows = {R.id.helper_hide_coupon_q_rl, R.id.helper_manual_coupon_q_rl, R.id.helper_auto_coupon_q_rl,
                R.id.helper_open_permission_q_rl, R.id.order_encourage_gold_q_rl, R.id.vip_grade_explain_rl,
                R.id.how_to_generalize_rl, R.id.encourage_gold_explain_rl, R.id.rush_to_purchase_rl};
        String[] titles = {"隐藏优惠券", "手动找券", "自动找券", "开启权限", "订单鼓励金说明", "会员等级说明",
                "如何推广分享赚鼓励金", "关于鼓励金的说明", "什么是抢购模式？"};
        for (int i = 0; i < rows.length; i++) {
            help.findViewById(rows[i]).performClick();
            Intent page = TestSupport.started(BrowserActivity.class);
            // Rows are in index order, so row i opens id=i+1, from 1 to 9, under the title at the
            // same index.
            assertEquals("http://help.example/s?id=" + (i + 1), page.getStringExtra(BrowserActivity.EXTRA_REQUEST_URL));
            assertEquals(titles[i], page.getStringExtra(BrowserActivity.EXTRA_TITLE));
        }
    }

    /** J59: the page loads under its title; back walks the history first; the nav button closes. */
    @Test
    public void pageLoadsAndBackWalksHistory() {
        BrowserActivity b = browser();
        assertEquals("隐藏优惠券", ((TextView) b.findViewById(R.id.browser_title)).getText().toString());
        WebView web = b.findViewById(R.id.browser_layout_webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // a secure page may show plain-http pictures but runs no plain-http script
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        // With history, back calls goBack once and the browser stays open; without history, back
        // closes it.
        shadowOf(web).setCanGoBack(true);
        b.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(b.isFinishing());
        shadowOf(web).setCanGoBack(false);
        b.onBackPressed();
        assertTrue(b.isFinishing());

        // A new browser, since the first one is already finishing.
        b = browser();
        Screens.navigate(b);
        assertTrue(b.isFinishing());
    }

    /** J60: a load error shows the retry view, a tap reloads; phone links dial; downloads go to a viewer. */
    @Test
    public void errorsPhoneLinksAndDownloads() {
        BrowserActivity b = browser();
        WebView web = b.findViewById(R.id.browser_layout_webview);
        View wait = b.findViewById(R.id.wait_layout);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An unresolved host hides the WebView and shows the retry view with the retry text.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no network", PAGE);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, wait.getVisibility());
        assertEquals(b.getString(R.string.loaded_failed_please_retry),
                ((TextView) b.findViewById(R.id.browser_layout_textview)).getText().toString());
        // Tapping the retry view reloads once and swaps the two views back.
        wait.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, wait.getVisibility());

        // Each pair is a link and the tel: URI it dials; callto: and the wtai form are rewritten
        // to tel: with the number kept.
        String[][] phones = {{"tel:10086", "tel:10086"}, {"callto:12345", "tel:12345"}, {"wtai://wp/mc;10010", "tel:10010"}};
        for (String[] phone : phones) {
            // true means the browser handles the link and the WebView doesn't load it.
            assertTrue(client.shouldOverrideUrlLoading(web, phone[0]));
            assertEquals(phone[1], TestSupport.startedAction(Intent.ACTION_DIAL).getDataString());
        }
        // A plain http link is left to the WebView to load.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://help.example/s?id=2"));
        // A download is handed to a viewer by its URL; the empty agent, disposition and MIME type
        // don't stop it.
        shadowOf(web).getDownloadListener().onDownloadStart("http://api.example/file.apk", "", "", "", 10);
        assertEquals("http://api.example/file.apk",
                TestSupport.startedAction(Intent.ACTION_VIEW).getDataString());
    }

    /** A recreation (e.g. a rotation) keeps the one restored page, and back walks its history. */
    @Test
    public void recreationKeepsOnePage() {
        ActivityController<BrowserActivity> c = controller();
        // recreate saves and restores the state as a rotation does; the restored page fragment
        // must not gain a second copy.
        c.recreate();
        TestSupport.settle(0);
        BrowserActivity b = c.get();
        assertEquals(1, b.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BrowserFragment).count());
        WebView web = b.findViewById(R.id.browser_layout_webview);
        shadowOf(web).setCanGoBack(true);
        b.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(b.isFinishing());
    }

    /** A page opened from outside an activity (a push receiver) starts in a new task. */
    @Test
    public void startFromOutsideAnActivity() {
        // Started from the application context, which is not an activity, so Android needs
        // FLAG_ACTIVITY_NEW_TASK on the intent.
        BrowserActivity.start(app, PAGE, "TorvoVex", true);
        Intent page = TestSupport.started(BrowserActivity.class);
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(page.getBooleanExtra(BrowserActivity.EXTRA_NEED_TOUCH, false));
    }
}
