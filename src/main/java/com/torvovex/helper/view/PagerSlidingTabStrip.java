/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and keeps it in step
 * with the pager through a page-change listener. onPageScrolled stores the page and fraction and
 * redraws, so onDraw slides the underline between tabs while swiping; onPageSelected recolors the
 * tabs and scrolls the chosen one to the centre. setViewPager must run after the pager has an
 * adapter, and the strip shows nothing until it does.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovex.helper.utils.ScreenUtils;

/**
 * Scrollable row of tabs for a ViewPager: one tab per page titled by the adapter's
 * getPageTitle. Tapping a tab selects its page; the selected tab is highlighted and underlined.
 * Few tabs share the whole width; many tabs scroll.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int SELECTED_COLOR = Color.parseColor("#ff004e");
    private static final int NORMAL_COLOR = Color.parseColor("#333333");

    private LinearLayout tabsContainer;
    private ViewPager pager;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    /**
     * Page whose tab the underline starts from, and how far (0 to 1) it has moved toward the next
     * tab; onPageScrolled writes both and onDraw reads them.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // HorizontalScrollView skips onDraw by default; the underline is painted there, so drawing
        // must be enabled.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = ScreenUtils.dpToPx(2);
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    /**
     * The pager must already have its adapter. Calling it again rebuilds the tabs.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Removing before adding keeps a repeated call from registering the listener twice on the
        // same pager.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);

        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = ScreenUtils.dpToPx(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(14);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // Weight spreads spare width when the tabs are narrower than the strip.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // The strip starts on the pager's current page with no offset, so the underline sits fully
        // under that tab.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        selectTab(currentPosition);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        // getChildAt returns null for an out-of-range position; then only the colors change and
        // nothing scrolls.
        final View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Posted so the scroll runs after pending layout, since tabs just added by
            // setViewPager have no position or width yet. Example: a tab at left 300 and 100 px
            // wide in a 400 px strip scrolls to 300 - (400 - 100) / 2 = 150, centring it.
            post(new Runnable() {
                @Override
                public void run() {
                    // 选中的tab滚动到中间
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Offset 0 means no swipe is in progress; on the last tab there is no next view, so the
        // underline stays where it is.
        if (next != null && currentPositionOffset > 0f) {
            // Linear interpolation: a current tab spanning 0-100, a next tab spanning 100-260 and
            // an offset of 0.5 give an underline from 50 to 180.
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        // The underline is indicatorHeight (2 dp) tall and runs along the bottom edge of the
        // strip.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
