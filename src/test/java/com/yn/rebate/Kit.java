/*
 * Gathers static helpers the Robolectric tests use to set up device state and to read screens:
 * adding a launchable package, reading private fields up the class chain, finding nested
 * fragments, opening an order tab and waiting for its list, reading the clipboard and collecting
 * visible texts. Every helper works on TestSupport.app() or on objects the caller passes in, and
 * none keeps state of its own.
 */
package com.yn.rebate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.helper.TestSupport;
import com.yn.rebate.activity.OrderActivity;

import java.lang.reflect.Field;

/** Helpers shared by the job tests of the rebate screens, receivers and sharing. */
public final class Kit {
    private Kit() {
    }

    /** Makes a package with a launcher activity present, as WeChat or Taobao on a phone. */
    public static void install(String pkg) {
        // Registers the activity and a MAIN/LAUNCHER filter for it, so package queries see the
        // package as launchable; the activity name is just the package name plus .Launcher.
        ComponentName c = new ComponentName(pkg, pkg + ".Launcher");
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(TestSupport.app().getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(TestSupport.app().getPackageManager()).addIntentFilterForActivity(c, f);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        // Walks from the runtime class up to Object, so fields declared in a superclass are found;
        // when a subclass hides a name, its own field wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (ReflectiveOperationException e) {
                // declared higher up
            }
        }
        // No class in the chain declares the name, so the test fails with the name as its message.
        throw new AssertionError(name);
    }

    /** The first fragment of this class among the added ones and their children. */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            // Searches depth first in add order, recursing only into fragments that still have a
            // host.
            T hit = type.isInstance(f) ? type.cast(f) : f.getHost() == null ? null : find(f.getChildFragmentManager(), type);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The order list of time tab 0 今天, 1 昨天 or 2 近7天 once the tab was tapped and its first page arrived. */
    public static ListView orderTab(OrderActivity orders, int tab) {
        ((ViewGroup) ((ViewGroup) orders.findViewById(R.id.order_tabs)).getChildAt(0)).getChildAt(tab).performClick();
        TestSupport.settle(0);
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by their key_args_f argument, so every added fragment must
            // have arguments.
            if (new String[]{"今天", "昨天", "近7天"}[tab].equals(f.getArguments().getString("key_args_f"))) {
                final ListView list = f.getView().findViewById(R.id.refresh_lv);
                // Waits up to 10000 ms until the list has an adapter and is visible, which is
                // taken as its first page having arrived.
                assertTrue(TestSupport.until(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE, 10000));
                return list;
            }
        }
        throw new AssertionError(tab);
    }

    public static String clip() {
        ClipboardManager cm = (ClipboardManager) TestSupport.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Gives null when nothing was ever copied, and otherwise the text of the first clip item.
        return cm.getPrimaryClip() == null ? null : cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** All texts shown in a view tree, each followed by "|". */
    public static String texts(View v) {
        // A hidden view hides its whole subtree; otherwise a TextView's own text comes before its
        // children's, in tree order.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
