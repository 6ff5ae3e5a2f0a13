/*
 * Checks that TouchPositionListView passes a release at the press point to its touch listener
 * exactly once.
 */
package com.yn.rebate.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchPositionListViewTest {

    /** A finger lifted where it went down reaches the list once. */
    @Test
    public void releaseOnThePressedRowIsDispatchedOnce() {
        TouchPositionListView list = new TouchPositionListView(RuntimeEnvironment.getApplication());
        int[] ups = new int[1];
        // Returning false leaves each event to the list's own handling; the listener only counts
        // ACTION_UP.
        list.setOnTouchListener((v, event) -> {
            ups[0] += event.getAction() == MotionEvent.ACTION_UP ? 1 : 0;
            return false;
        });
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Released 50 ms after the press, at the same point (5, 5).
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1, ups[0]);
    }
}
