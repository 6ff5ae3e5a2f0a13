/*
 * A ListView that passes a release to the base class only when it lands on the same item position
 * as the press, so dragging off an item clears its pressed look instead of clicking it. Move
 * events are consumed here and never reach ListView's own handling, while other actions pass
 * through unchanged.
 */
package com.yn.rebate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class TouchPositionListView extends ListView {
    private int pressedPosition;

    public TouchPositionListView(Context context) {
        super(context);
    }
    public TouchPositionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchPositionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = true;
        int action = event.getActionMasked() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Kept for comparison on release; -1 from pointToPosition means no item, and a
                // release that also hits no item still passes through.
                pressedPosition = pointToPosition((int) event.getX(),
                        (int) event.getY());
                result = super.dispatchTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int currentPosition = pointToPosition((int) event.getX(),
                        (int) event.getY());
                if (currentPosition != pressedPosition) {
                    setPressed(false);
                    invalidate();
                } else {
                    result = super.dispatchTouchEvent(event);
                }
                break;
            }
            default:
                result = super.dispatchTouchEvent(event);
                break;
        }
        return result;
    }
}
