/*
 * Stateless display and input helpers: view-id generation, conversion between dp, sp and px,
 * soft-keyboard control, and screen and navigation-bar sizes. The conversion and keyboard methods
 * read the application context from AppGlobal instead of taking a Context, so AppGlobal must be
 * set up before any of them runs. The size methods take an Activity because they need its window
 * manager; getFullScreenHeight builds on getNavigationBarHeight, which builds on hasNavigationBar.
 * The only mutable shared state is the nextId counter that generateId uses on older platforms.
 */
package com.torvovex.helper.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 屏幕信息
 */
public class ScreenUtils
{
	public static final long FRAME_INTERVAL_MS = 16;

	/**
	 * Returns a view id for setId; from JELLY_BEAN_MR1 the platform's own generator is used,
	 * before that a local counter.
	 */
	@SuppressLint({"NewApi", "InlinedApi"})
	public static int generateId()
	{
		// Ids stay in 1..0x00FFFFFF; after the top value is handed out the counter goes back to 1.
		final int id_max = 0x00FFFFFF;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			for (;;) {
				final int result = nextId.get();
				int newValue = result + 1;
				if (newValue > id_max) newValue = 1;
				// The compare-and-set loop retries when another thread moved the counter first, so
				// two callers never get the same value from one round. Example: the counter at
				// 0x00FFFFFF returns 0x00FFFFFF and stores 1.
				if (nextId.compareAndSet(result, newValue)) {
					return result;
				}
			}
		} else {
			return View.generateViewId();
		}
	}

	/**
	 * Linear scan; a null array is treated as empty and gives false.
	 */
	public static boolean contains(final int[] data, final int value)
	{
		boolean result = false;
		if (data != null) {
			for (final int element: data) {
				if (element == value) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * setBackground only exists from JELLY_BEAN, so older devices use the deprecated
	 * setBackgroundDrawable.
	 */
	@SuppressWarnings("deprecation")
	public static void setBackgroundCompat(final View view, final Drawable drawable)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * 单位转换 dp -> px
	 * @param dipValue dp
	 * @return px
	 */
	public static int dpToPx(float dipValue) {
		Context context = AppGlobal.getAppContext();
		// The cast truncates toward zero: at density 2.75, 10 dp is 27.5 px and returns 27.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, context.getResources().getDisplayMetrics());
	}

	/**
	 * 单位转换 px -> dp
	 * @param pxValue px
	 * @return dp
	 */
	public static float pxToDp(final float pxValue) {
		Context context = AppGlobal.getAppContext();
		final float scale = context.getResources().getDisplayMetrics().density;
		// No rounding: at density 2.75, 27 px gives about 9.82 dp.
		return (pxValue / scale);
	}

	/**
	 * 单位转换 sp -> px
	 * @param spValue sp
	 * @return px
	 */
	public static float spToPx(float spValue) {
		Context context = AppGlobal.getAppContext();
		// COMPLEX_UNIT_SP scales by scaledDensity, which includes the user's font-size setting, so
		// the result changes when that setting changes.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
				context.getResources().getDisplayMetrics());
	}

	public static float pxToSp(float pxValue) {
		Context context = AppGlobal.getAppContext();
		final float scaledDensity = context.getResources()
				.getDisplayMetrics().scaledDensity;
		// Inverse of spToPx, dividing by scaledDensity rather than density.
		return pxValue / scaledDensity;
	}

	/**
	 * 隐藏软键盘
	 */
    public static void hideKeyboard(View currentView){
	    InputMethodManager imm = (InputMethodManager) AppGlobal.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Works through the view's window token, so the view must be attached to a window;
	    // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
	    imm.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

	public static void focusEditText(EditText editText){
		InputMethodManager imm = (InputMethodManager) AppGlobal.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus and cursor moves happen only while the input method is active; the selection start
		// and end are both the text length, which puts the cursor after the last character.
		if(imm.isActive()){
			editText.requestFocus();
			editText.setSelection(editText.getText().length(), editText.getText().length());
		}
	}

	public static void showKeyboard(View view){
		InputMethodManager imm = (InputMethodManager) AppGlobal.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT marks the request as not user-initiated, so the system may still keep the
		// keyboard hidden.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * has Navigation Bar
	 */
	static public boolean hasNavigationBar(final Activity context) {
		boolean result = false;
		// From JELLY_BEAN_MR1 the full display height is compared with the usable height; only
		// heights are compared, so a bar that takes width instead leaves them equal and gives
		// false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			final Display display = context.getWindowManager().getDefaultDisplay();
			final Point size = new Point();
			final Point realSize = new Point();
			display.getSize(size);
			display.getRealSize(realSize);
			result = (realSize.y != size.y);
		} else {
			final boolean hasPermanentMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
			final boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			// Older devices are assumed to have an on-screen bar only when they have neither a
			// hardware menu key nor a back key.
			result = (!hasPermanentMenuKey && !hasBackKey);
		}
		return result;
	}
	/**
	 * return Navigation Bar Height
	 */
	public static int getNavigationBarHeight(final Activity context) {
		int result = 0;
		if (hasNavigationBar(context)) {
			final Resources res = context.getResources();
			// Height comes from the platform's own navigation_bar_height dimension, and is read
			// only when hasNavigationBar reported a bar; otherwise 0 is returned.
			final int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
			result = res.getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * getScreenWidth
	 * @param activity activity
	 * @return int
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// getMetrics gives the usable display area, not the full physical size.
		display.getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * return Screen Height including Navigation Bar Height
	 */
	public static int getFullScreenHeight(Activity context) {
		WindowManager wnd = context.getWindowManager();
		Display display = wnd.getDefaultDisplay();
		// Usable height from the deprecated Display.getHeight, plus the bar height. Example: 1920
		// usable plus a 126 px bar gives 2046; with no bar detected the usable height alone is
		// returned.
		int height = display.getHeight();
		return height + getNavigationBarHeight(context);
	}

	/**
	 * Counter for generateId, starting at 1 so 0 is never handed out as an id.
	 */
	private static final AtomicInteger nextId = new AtomicInteger(1);
}
