/*
 * Helpers shared by several job tests: open the main screen at a given tab, find the fragment that
 * tab shows, tap the toolbar's navigation button, and check whether a broadcast was sent.
 */
package com.torvovex.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.app.miaoquanmao.R;
import com.torvovex.helper.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the job tests of app start, main screen, settings and browser. */
public final class Screens {
    private Screens() {
    }

    /** The main screen opened at a tab, as a notification or the splash opens it. */
    public static ActivityController<MainActivity> main(int position) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("select_position", position))
                .setup();
        // 300 ms of looper time lets the tab switch and its posted work finish before callers look
        // at the fragment.
        TestSupport.settle(300);
        return c;
    }

    /** The fragment the bottom tabs show. */
    public static Fragment tab(MainActivity main) {
        // The tab's fragment sits in the child manager of the fragment in container; a missing
        // container fragment throws here.
        return main.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentById(R.id.sub_content);
    }

    /** Taps the toolbar's navigation button. */
    public static void navigate(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Every ImageButton directly under the toolbar is clicked, which is how a Toolbar holds
        // its navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** Whether a broadcast with that action was sent. */
    public static boolean sent(String action) {
        // Reads every broadcast recorded since the last clear, so a test that wants only its own
        // broadcasts clears the list first.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> action.equals(i.getAction()));
    }
}
