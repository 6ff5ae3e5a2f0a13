/*
 * Extends ListView with a header whose visible height follows touch and a footer whose state
 * follows scrolling. onTouchEvent grows the header by half the finger's travel while the list is
 * at its top, switches to READY once it reaches headerHeight, and on release either starts a
 * refresh or collapses the header. The list registers itself as its own scroll listener, forwards
 * every event to the caller's listener, and fires onLoadMore when the last row appears. Callers
 * end each cycle with onRefreshComplete, onLoadMoreComplete, showNoMoreData or onLoadMoreFailed.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvovex.helper.utils.PrefsUtils;
import com.torvovex.helper.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-down refresh header (下拉刷新 / 释放刷新 / 正在刷新, plus the last refresh
 * time) and a load-more footer that fires when the last row comes into view. The header is the
 * list's first header view and the footer its last footer view.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Receives both kinds of request; the footer's retry tap calls the same listener.
     */
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Names the key under which the last refresh time of this list is kept.
     */
    public interface OnRefreshTimeListener {
        String getRefreshTimeKey();
    }

    private static final int STATE_NORMAL = 0;     // 下拉刷新
    private static final int STATE_READY = 1;      // 释放刷新
    private static final int STATE_REFRESHING = 2; // 正在刷新

    private static final int FOOTER_HIDDEN = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_FAILED = 2;
    private static final int FOOTER_NO_MORE = 3;

    /**
     * Prefixed to the listener's key to form the pref that holds the last refresh time;
     * onRefreshComplete writes it and setHeaderState reads it.
     */
    private static final String REFRESH_TIME_KEY_PREFIX = "refresh_time_";

    private OnRefreshListener refreshListener;
    private OnRefreshTimeListener refreshTimeListener;
    private OnScrollListener userScrollListener;

    private boolean pullRefreshEnable = true;
    private boolean loadMoreEnabled = true;

    private LinearLayout headerContent;
    private TextView headerText;
    private TextView headerTimeText;
    /**
     * Full header height, 60 dp; pulling at least this far arms the refresh, and a refresh holds
     * the header open at this height.
     */
    private int headerHeight;
    private int state = STATE_NORMAL;
    /**
     * Raw Y of the last touch event, or -1 when no gesture is in progress.
     */
    private float lastY = -1;

    private LinearLayout footerContent;
    private ProgressBar footerProgress;
    private TextView footerText;
    private int footerState = FOOTER_HIDDEN;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
        initFooter(context);
        // The list itself is the real scroll listener; the overridden setOnScrollListener only
        // stores the caller's listener.
        super.setOnScrollListener(this);
    }

    private void initHeader(Context context) {
        headerHeight = ScreenUtils.dpToPx(60);
        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        headerContent.setPadding(0, 0, 0, ScreenUtils.dpToPx(10));
        headerText = createText(context, 14);
        headerTimeText = createText(context, 12);
        headerContent.addView(headerText);
        headerContent.addView(headerTimeText);
        // The content's height is the visible part of the header: 0 hides it.
        header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
        setHeaderState(STATE_NORMAL);
    }

    private void initFooter(Context context) {
        LinearLayout footer = new LinearLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerText = createText(context, 14);
        footerText.setPadding(ScreenUtils.dpToPx(8), 0, 0, 0);
        footerContent.addView(footerProgress);
        footerContent.addView(footerText);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 加载失败，点击重试
                if (footerState == FOOTER_FAILED && refreshListener != null) {
                    // Retry works only from FAILED; the footer goes to LOADING first, which also
                    // stops onScroll from sending a second request.
                    setFooterState(FOOTER_LOADING);
                    refreshListener.onLoadMore();
                }
            }
        });
        // Only footerContent is shown or hidden; the outer footer always stays in the list as a
        // footer view.
        footer.addView(footerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(48)));
        addFooterView(footer, null, false);
        setFooterState(FOOTER_HIDDEN);
    }

    private TextView createText(Context context, int sizeSp) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setTextSize(sizeSp);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setRefreshingTime(OnRefreshTimeListener listener) {
        this.refreshTimeListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnable = enable;
    }

    public void setLoadMoreEnabled(boolean enable) {
        this.loadMoreEnabled = enable;
    }

    /**
     * Shows the refreshing header and asks the listener for fresh data.
     */
    public void startRefresh() {
        // A second call during a refresh is ignored, so onRefresh runs once per cycle.
        if (state == STATE_REFRESHING) {
            return;
        }
        // Position 0 is the header, so this scrolls it into view.
        setSelection(0);
        setHeaderState(STATE_REFRESHING);
        setHeaderVisibleHeight(headerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        if (refreshTimeListener != null) {
            // Saved before setHeaderState runs, so the header picks up the new time on its next
            // state change; the format is MM-dd HH:mm in the default locale.
            PrefsUtils.put(REFRESH_TIME_KEY_PREFIX + refreshTimeListener.getRefreshTimeKey(),
                    new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
        }
        setHeaderState(STATE_NORMAL);
        setHeaderVisibleHeight(0);
    }

    public void onLoadMoreComplete() {
        // HIDDEN lets the next arrival at the last row request another page.
        setFooterState(FOOTER_HIDDEN);
    }

    public void showNoMoreData() {
        setFooterState(FOOTER_NO_MORE);
    }

    /**
     * Shows "加载失败，点击重试"; no further load-more fires until the footer is tapped.
     */
    public void onLoadMoreFailed(Context context) {
        setFooterState(FOOTER_FAILED);
    }

    private void setFooterState(int newState) {
        footerState = newState;
        footerContent.setVisibility(newState == FOOTER_HIDDEN ? View.GONE : View.VISIBLE);
        footerProgress.setVisibility(newState == FOOTER_LOADING ? View.VISIBLE : View.GONE);
        if (newState == FOOTER_LOADING) {
            footerText.setText("正在加载...");
        } else if (newState == FOOTER_FAILED) {
            footerText.setText("加载失败，点击重试");
        } else if (newState == FOOTER_NO_MORE) {
            footerText.setText("没有更多了");
        }
    }

    private void setHeaderState(int newState) {
        state = newState;
        if (newState == STATE_NORMAL) {
            headerText.setText("下拉刷新");
        } else if (newState == STATE_READY) {
            headerText.setText("释放刷新");
        } else {
            headerText.setText("正在刷新");
        }
        // The time line is refreshed on every state change and hidden when no key listener is set
        // or nothing has been saved under the key yet.
        String time = refreshTimeListener == null ? null
                : PrefsUtils.getString(REFRESH_TIME_KEY_PREFIX + refreshTimeListener.getRefreshTimeKey(), null);
        if (time == null) {
            headerTimeText.setVisibility(View.GONE);
        } else {
            headerTimeText.setVisibility(View.VISIBLE);
            headerTimeText.setText("上次刷新：" + time);
        }
    }

    private int getHeaderVisibleHeight() {
        // The layout height of headerContent is the header's visible height; the outer header only
        // wraps it.
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Clamped at 0, so pushing the header up past closed just hides it.
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no preceding down in this view starts from its own position, giving
                // a first delta of 0.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulling applies only at the top of the list (the header is position 0) and when
                // the header is already open or the finger moves down, so an upward move can close
                // it again.
                if (pullRefreshEnable && state != STATE_REFRESHING && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 跟随手指下拉，阻力减半
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / 2));
                    // Example: with headerHeight 180 px, a 400 px downward drag yields about 200
                    // px and READY; dragging back below 180 returns to NORMAL.
                    setHeaderState(getHeaderVisibleHeight() >= headerHeight ? STATE_READY : STATE_NORMAL);
                    // Consumed so the list does not scroll while the header is being pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // REFRESHING leaves the header open at full height; only READY starts a refresh,
                // and NORMAL collapses the header.
                if (state == STATE_READY) {
                    setHeaderState(STATE_REFRESHING);
                    setHeaderVisibleHeight(headerHeight);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else if (state == STATE_NORMAL) {
                    setHeaderVisibleHeight(0);
                }
                break;
        }
        // Every event not consumed above still reaches ListView for normal scrolling and clicks.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The list listens itself for load-more and passes every scroll event on.
        this.userScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Fires when the last row is visible and the adapter has rows of its own.
        boolean lastVisible = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        // totalItemCount includes header and footer views, so with one of each a total of 2 means
        // the adapter is empty.
        boolean hasItems = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
        // LOADING, FAILED or a running refresh blocks the request, so scrolling near the end does
        // not send duplicates.
        if (lastVisible && hasItems && loadMoreEnabled && refreshListener != null
                && footerState != FOOTER_LOADING && footerState != FOOTER_FAILED
                && state != STATE_REFRESHING) {
            // LOADING is set before the call, so scroll events during the request are ignored.
            setFooterState(FOOTER_LOADING);
            refreshListener.onLoadMore();
        }
    }
}
