/*
 * Robolectric tests for the two-card coupon rows that CouponListAdapter builds, run against a
 * category screen that the setup opens on category 1. Each test takes the adapter out of the
 * list's HeaderViewListAdapter and builds rows with getView. It then clicks views in them and
 * checks texts, visibility and the intent the click launched, read back through started. The
 * static TorvoVexApp.adMap is shared across tests, so anything a test puts there is cleared after
 * it. J43 reads the backend's record of unserved requests from a system property.
 */
package com.torvovex.helper.adapter;

import static com.torvovex.helper.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.*;
import com.app.miaoquanmao.R;
import com.common.cliplib.Ball;
import com.common.cliplib.util.TipViewController;
import com.google.gson.*;
import com.torvovex.backend.Backend;
import com.torvovex.helper.TestSupport;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.activity.*;
import com.torvovex.helper.network.data.*;
import com.torvovex.helper.view.PullToRefreshListView;
import java.util.Collections;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** Coupon cards of the lists (J39-J42). */
@RunWith(RobolectricTestRunner.class)
public class CouponCardTest {
    private CategoryDetailActivity screen;
    private PullToRefreshListView list;
    private CouponListAdapter cards;

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void category() throws Exception {
        TestSupport.fresh(TipViewController.class, "mInstance");
        // Category 1 is opened with a title extra, and settle lets the first page arrive before
        // the adapter is read.
        screen = Robolectric.buildActivity(CategoryDetailActivity.class,
                new Intent().putExtra("cat", 1).putExtra("title", "女装")).setup().get();
        settle(500);
        list = screen.findViewById(R.id.coupon_list_refresh_lv);
        // The list wraps its adapter to add header and footer views, so the card adapter is the
        // wrapped one and its positions count rows without the header.
        cards = (CouponListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Launches made while the screen opened are dropped, so started in a test sees only the
        // activities that the test's own clicks start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void noAds() {
        // adMap is static and outlives the activity; clearing it keeps J41's banner ad out of the
        // next test's rows.
        TorvoVexApp.adMap.clear();
    }

    /**
     * Both cards of a row use the same child ids, so the card half is looked up first and the
     * field inside it second.
     */
    private String text(View row, int card, int id) {
        return ((TextView) row.findViewById(card).findViewById(id)).getText().toString();
    }

    @Test // J39
    public void cardsShowTwoCouponsPerRow() {
        JsonObject c = Ball.coupon("5610011"); // category 1 holds three coupons: the last row has one card
        // Three coupons fill (3 + 1) / 2 = 2 rows, so position 1 is the last row: its left card is
        // the third coupon and its right half is empty.
        View row = cards.getView(1, null, list);
        assertEquals(c.get("title").getAsString(), text(row, R.id.coupon_list_item1, R.id.coupon_item_good_title));
        assertEquals(c.get("couponcount").getAsString() + "元券", text(row, R.id.coupon_list_item1, R.id.coupon_item_coupon_price));
        // The old price is shown with two decimals after the currency sign, so 39.9 would read
        // ￥39.90, and it must also be struck through.
        String old = String.format("%.2f", c.get("oldprice").getAsDouble());
        assertEquals("￥" + old, text(row, R.id.coupon_list_item1, R.id.coupon_item_good_old_price));
        assertTrue((((TextView) row.findViewById(R.id.coupon_list_item1).findViewById(R.id.coupon_item_good_old_price))
                .getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The empty right half is kept INVISIBLE, and rows of this adapter show no promo area.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.coupon_list_item2).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.eleven_area_layout).getVisibility());
    }

    @Test // J40
    public void tappedCouponOpensItsLinkInShop() {
        // Row 0's right card is the category's second coupon; its click opens the coupon's long
        // link with a fixed suffix appended.
        cards.getView(0, null, list).findViewById(R.id.coupon_list_item2).performClick();
        assertEquals(Ball.coupon("5610010").get("longurl").getAsString() + "&ky=AciHpe", started(100).getDataString());
    }

    @Test
    public void couponWithoutLinkIsConvertedFirst() {
        JsonObject c = Ball.coupon("5610009");
        c.remove("longurl"); // the list gave no link: the plug-in converts the id
        CouponModel bare = new Gson().fromJson(c, CouponModel.class);
        // The adapter is given a single row whose right half is null, so only item1 is bound.
        cards.setPairs(Collections.singletonList(new Pair<CouponModel, CouponModel>(bare, null)));
        cards.getView(0, null, list).findViewById(R.id.coupon_list_item1).performClick();
        // A popup is up while the id is converted; the long wait on started covers the conversion
        // request, and the popup is gone once the link opens.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Intent open = started(15000);
        assertEquals(Ball.coupon("5610009").get("longurl").getAsString() + "&ky=AciHpe", open.getDataString());
        assertFalse(popup.isShowing());
    }

    @Test // J41
    public void bannerAdOpensItsPage() {
        cards.getView(0, null, list).findViewById(R.id.eleven_img).performClick();
        // With no ad in slot 3, the banner click only shows a try-again-later toast.
        assertEquals("请稍后再试...", ShadowToast.getTextOfLatestToast());
        AdModel ad = new Gson().fromJson("{id:'7',image:'http://img.coupons.example/pic/5610001_75x75.png',"
                + "url:'https://uland.taobao.com/coupon/edetail?e=5610001',istaobao:true}", AdModel.class);
        TorvoVexApp.adMap.put(3, Collections.singletonList(ad));
        // A new row is built after the put, so it is bound with the slot 3 ad and its banner is
        // visible.
        View row = cards.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.eleven_img).getVisibility());
        row.findViewById(R.id.eleven_img).performClick(); // shopping app absent: the in-app browser
        Intent open = started(100);
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.toUri(0).contains("edetail"));
    }

    @Test // J42
    public void promoImagesOpenPromoScreens() {
        // This adapter is built over the same items with other constructor arguments, and with
        // them row 0 shows the promo area.
        cards = new CouponListAdapter(screen, cards.items, 11, false, false);
        View row = cards.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.eleven_area_layout).getVisibility());
        // Each entry pairs an act name with a view id kept as a string, which the loop parses
        // back.
        String[][] acts = {{"9k9", "" + R.id.nine_piece_img}, {"20k", "" + R.id.twenty_piece_img}, {"tehui", "" + R.id.special_price_img}};
        for (String[] a : acts) {
            row.findViewById(Integer.parseInt(a[1])).performClick();
            Intent open = started(100);
            assertEquals(EChoicenessActiveActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(a[0], open.getStringExtra("act"));
        }
    }

    @Test // J43
    public void adViewIsReportedInAnRsaCodedBody() {
        until(() -> false, 300); // the app start's own ad request is answered first
        // The count is taken before the call so that the wait below is for exactly one more
        // unserved request.
        int before = unserved();
        CouponListAdapter.notifyAdStatic(screen, "ad1", 1);
        assertTrue(until(() -> unserved() == before + 1, 5000));
        // The last unserved request must be a POST to the API carrying only the data and from form
        // fields.
        assertTrue(System.getProperty(Backend.UNSERVED).endsWith(" POST http://api.coupon-app.example/api.php [data, from] from=huang"));
    }

    private static int unserved() {
        // The property begins with the count and a space; when the property is missing the count
        // is 0.
        return Integer.parseInt(System.getProperty(Backend.UNSERVED, "0").split(" ")[0]);
    }
}
