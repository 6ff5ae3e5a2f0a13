package com.common.cliplib;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.view.*;
import android.widget.TextView;
import com.common.cliplib.util.TipViewController;
import com.google.gson.*;
import com.torvovex.helper.TestSupport;
import java.lang.reflect.Field;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Test helpers: the backend's data file, the floating ball's views, started activities. */
public final class Ball {
    private Ball() {
    }

    /** The data file's coupon with the given id. */
    public static JsonObject coupon(String id) {
        for (JsonElement c : TestSupport.data().getAsJsonArray("coupons")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) {
                return c.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    /** The data file's coupon of a category with the highest coupon value. */
    public static JsonObject top(int cat) {
        JsonObject top = null;
        for (JsonElement e : TestSupport.data().getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("cat").getAsInt() == cat && (top == null || c.get("couponcount").getAsInt() > top.get("couponcount").getAsInt())) {
                top = c;
            }
        }
        return top;
    }

    /** A new process has a new ball: drops the one an earlier test's app made. */
    public static TipViewController fresh() throws Exception {
        Field f = TipViewController.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        return TipViewController.getInstance();
    }

    /** The ball's window, or null when none is attached. */
    public static View ball() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).findViewById(R.id.float_image) != null) {
                return views.get(i);
            }
        }
        return null;
    }

    public static boolean shown(int id) {
        return ball() != null && ball().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text of the bubble beside the ball ("" when none shows). */
    public static String hint() {
        for (int id : new int[]{R.id.left_hint_tv, R.id.right_hint_tv}) {
            if (shown(id)) {
                return ((TextView) ball().findViewById(id)).getText().toString();
            }
        }
        return "";
    }

    /** Waits for the next activity the app starts. */
    public static Intent started(long ms) {
        Intent[] next = new Intent[1];
        TestSupport.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, ms);
        return next[0];
    }

    /** The reward the data file's Config/info grants for a commission (band, cap, apprentice ratio). */
    public static String gold(float commission) {
        JsonObject config = TestSupport.data().getAsJsonObject("config");
        float c = commission;
        for (JsonElement e : config.getAsJsonArray("commissionconfig")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("mincommission").getAsFloat() < c && c <= b.get("maxcommission").getAsFloat()) {
                c = Math.min(b.get("proportion").getAsFloat() * c, b.get("defaultmaxmoney").getAsFloat());
                break;
            }
        }
        return String.valueOf((float) Math.round(c * config.get("apprentice_ratio").getAsFloat() * 100) / 100);
    }
}
