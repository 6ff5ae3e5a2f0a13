/*
 * Passes a release to the base ListView only when it lands on the item that was pressed, and
 * swallows move events. It also scrolls the list when the up and down direction keys move the
 * selection.
 */
package com.yn.rebate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class MyListView extends ListView {
	private int pressedPosition;
	private MyListView listView;
	private TextView selectedView;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = this;
		// 方向键移动选中项时滚动列表
		listView.setOnKeyListener(keyListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = true;
		int action = event.getActionMasked() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			pressedPosition = pointToPosition((int) event.getX(),(int)event.getY());
			result = super.dispatchTouchEvent(event);
			break;

		case MotionEvent.ACTION_MOVE:
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			int currentPosition = pointToPosition((int) event.getX(),(int) event.getY());
			// Releasing over another item, e.g. down on row 2 and up on row 3, clears the pressed
			// look and withholds the event, so no click fires; -1 from pointToPosition at both
			// press and release still passes through.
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

	private OnKeyListener keyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					moveSelection(keyCode, v);
				}
				break;
			}
			// Returning false lets ListView still handle the key and move the selection itself.
			return false;
		}

		private void moveSelection(int keyCode, View v) {
			int position = listView.getSelectedItemPosition();
			if (position == -1) {
				return;
			}
			if (position < listView.getAdapter().getCount() - 1 && keyCode== KeyEvent.KEYCODE_DPAD_DOWN) {
				position += 1;
			} else if (position > 0 && keyCode==KeyEvent.KEYCODE_DPAD_UP) {
				position -= 1;
			}
			// The index is relative to the first visible row; getChildAt gives null for an
			// off-screen row, and rows must be TextViews for the cast to succeed.
			int childIndex = position - getFirstVisiblePosition();
			selectedView = (TextView) listView.getChildAt(childIndex);
			if (null != selectedView) {
				int[] location = new int[2];
				listView.getLocationOnScreen(location);
				int[] location_sel = new int[2];
				selectedView.getLocationOnScreen(location_sel);
				// The step is row height plus 2; with a height of 48 the step is 50, and the row
				// is compared with the point 400 pixels below the list's top.
				int h = selectedView.getHeight() + 2;
				if (location_sel[1] < location[1] + h * 8) {
					listView.smoothScrollBy(listView.getScrollY() - h, 0);
				}
				if (location_sel[1] > location[1] + h * 8) {
					listView.smoothScrollBy(listView.getScrollY() + h, 0);
				}
			}
		}
	};
}
