/*
 * Lookup helpers for the ball tests. Coupons are read from the JSON data file that TestSupport
 * serves. The ball is found among the views attached through Robolectric's shadowed window
 * manager. shown and hint build on ball, so when no ball is attached they answer false or an empty
 * string.
 */
package com.common.cliplib;

import android.content.*;
import android.view.*;
import android.widget.TextView;
import com.google.gson.*;
import com.torvovex.helper.TestSupport;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Test helpers: the backend's data file's coupons, the floating ball's views. */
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
        // Fails the test with the missing id as the message instead of returning null.
        throw new AssertionError(id);
    }

    /** The data file's coupon of a category with the highest coupon value. */
    public static JsonObject top(int cat) {
        JsonObject top = null;
        for (JsonElement e : TestSupport.data().getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            // The strict greater-than keeps the first coupon when couponcount values tie. The
            // method returns null when the category has no coupon.
            if (c.get("cat").getAsInt() == cat && (top == null || c.get("couponcount").getAsInt() > top.get("couponcount").getAsInt())) {
                top = c;
            }
        }
        return top;
    }

    /** The ball's window, or null when none is attached. */
    public static View ball() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // Walks from the last added view backwards, so the newest window holding float_image is
        // the one returned.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).findViewById(R.id.float_image) != null) {
                return views.get(i);
            }
        }
        return null;
    }

    public static boolean shown(int id) {
        // Calls ball twice, and expects the given id to exist in the ball's layout.
        return ball() != null && ball().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text of the bubble beside the ball ("" when none shows). */
    public static String hint() {
        // The left bubble is checked before the right one, and the text of the first visible one
        // is returned.
        for (int id : new int[]{R.id.left_hint_tv, R.id.right_hint_tv}) {
            if (shown(id)) {
                return ((TextView) ball().findViewById(id)).getText().toString();
            }
        }
        return "";
    }
}
