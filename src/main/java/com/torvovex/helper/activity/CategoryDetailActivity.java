/*
 * Lists one category's coupons as a paged pull-to-refresh list, two coupons per row. loadPage
 * sends an async request, and one shared callback handles the first load, refreshes and load-more
 * requests. The callback uses the refreshing and loadingMore flags and currentPage to decide
 * whether to rebuild the adapter, append rows or just end pending spinners. Until the first rows
 * arrive, the wait layout shows progress or an error message and retries when tapped.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.app.miaoquanmao.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.google.gson.Gson;
import com.torvovex.helper.adapter.BaseListAdapter;
import com.torvovex.helper.adapter.CouponListAdapter;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.CouponParams;
import com.torvovex.helper.network.http.CouponResponse;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class CategoryDetailActivity extends BaseActivity implements PullToRefreshListView.OnRefreshListener,PullToRefreshListView.OnRefreshTimeListener {

    public final static String EXTRA_CAT = "cat";
    public final static String EXTRA_TITLE = "title";

    private final static int FIRST_PAGE = 1;
    /**
     * PAGE_SIZE only derives the last page number from the response total; it is not sent with the
     * request.
     */
    public final int PAGE_SIZE = 20;

    private String title;
    private int categoryId;
    private PullToRefreshListView listView;
    private RelativeLayout emptyLayout;
    private ProgressBar progressBar;
    private TextView emptyText;
    private BaseListAdapter adapter;
    /**
     * This holds the next page to request: 1 until a first page succeeds, 2 after the first page
     * or a refresh, and it rises by one after each appended page.
     */
    private int currentPage = FIRST_PAGE;
    private boolean refreshing=false;
    private boolean loadingMore=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing category extra falls back to -2, which is sent as is in the cat query
        // parameter.
        categoryId = getIntent().getIntExtra(EXTRA_CAT, -2);
        title = getIntent().getStringExtra(EXTRA_TITLE);

        setContentView(R.layout.activity_category);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.colorPrimary);
        initViews();
        // The initial load sets neither flag; the callback treats it as the first load because
        // adapter is still null.
        loadPage(FIRST_PAGE);
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.coupon_list_refresh_lv);
        listView.setLoadMoreEnabled(true);
        listView.setPullRefreshEnable(true);
        listView.setRefreshListener(this);
        listView.setRefreshingTime(this);
        emptyLayout=(RelativeLayout) findViewById(R.id.wait_layout);
        progressBar=(ProgressBar)findViewById(R.id.wait_progress_bar);
        emptyText=(TextView)findViewById(R.id.wait_textview);
        TextView titleTv=(TextView)findViewById(R.id.toolbar_tv);
        titleTv.setText(title);

        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.loading_wait);
                // A retry re-requests currentPage, which stays 1 until a page has been shown.
                loadPage(currentPage);
            }
        });
        findViewById(R.id.search_edittext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.start(CategoryDetailActivity.this,false,categoryId,null,1,true);
            }
        });
        // The list stays hidden behind the wait layout until the first non-empty page arrives.
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void loadPage(int page) {

        String url = "http://coupon-api.example/api.php?cat="+categoryId;
        // The title 精选 adds an order parameter to the query; every other title uses the plain
        // category URL.
        if (title.equals("精选")) {
            url += "&order=" + "couponcount";
        }
        CouponParams param = new CouponParams(url);
        param.setChannel("default");
        param.setPage(page);
        LogUtils.log("分类 url  " + param.toString() + " title " + title);

        // The request is asynchronous; the result reaches the shared callback below.
        x.http().get(param, callback);

    }

    /**
     * A single callback serves every request, so it tells first load, refresh and load more apart
     * only by adapter and the two flags.
     */
    private org.xutils.common.Callback.CommonCallback<CouponResponse> callback = new SimpleCallback<CouponResponse>() {

        @Override
        public void onSuccess(CouponResponse result) {
            handleResponse(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Before any data, errors are shown in the wait layout. After that, a failed refresh
            // is ended with the list as it is, and a failed load more is reported.
            if (adapter == null) {
                listView.setVisibility(View.GONE);
                // Without any network, the wait layout asks the user to check the connection and
                // tap to retry; any other error shows the generic refresh-failure text.
                if (NetTools.NET_TYPE.TYPE_NONE == NetTools.getNetType(CategoryDetailActivity.this)) {
                    progressBar.setVisibility(View.GONE);
                    emptyText.setText("网络异常，请检查网络后点击重试...");
                } else {
                    progressBar.setVisibility(View.GONE);
                    emptyText.setText(R.string.ptrl_refresh_fail);
                }
            } else {
                endPendingLoads();
            }
        }

        /** Ends a pending refresh with the list as it is and reports a pending load more as failed. */
        private void endPendingLoads() {
            if (refreshing) {
                listView.onRefreshComplete();
                refreshing = false;
            }
            if (loadingMore) {
                listView.onLoadMoreFailed(CategoryDetailActivity.this);
                loadingMore = false;
            }
        }

        public void handleResponse(CouponResponse response) {
            LogUtils.log("分类 result  " + new Gson().toJson(response) + " title " + title );
            if (response == null) {
                return;
            }
            if (response.isState()) {
                int total = response.getTotal();
                List<CouponModel> coupons = response.getData();

                // The else branch runs when a page is empty and no rows are shown yet, so an
                // empty first page shows the empty state with its retry.
                if (coupons.size() > 0 || adapter != null && adapter.getCount() > 0) {
                    // A refresh rebuilds the adapter from page 1 and drops appended pages. The
                    // next page to request becomes 2, and load more is on again.
                    if (adapter == null || refreshing) {
                        // On a refresh the adapter is replaced, so pages appended before are
                        // dropped.
                        adapter = new CouponListAdapter(CategoryDetailActivity.this, toCouponPairs(coupons), categoryId, true,false);
                        listView.setAdapter(adapter);
                        listView.setLoadMoreEnabled(true);
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // first page anyway
                        currentPage = 2;
                    } else if (loadingMore && coupons != null) {
                        // A load-more page is appended and currentPage advances even when the page
                        // is empty.
                        adapter.appendItems(toCouponPairs(coupons));
                        adapter.notifyDataSetChanged();
                        listView.onLoadMoreComplete();
                        loadingMore = false;
                        currentPage ++;
                    }

                    // Worked example: total 45 gives 45 / 20 + 1 = 3. After page 1 currentPage is
                    // 2, after page 2 it is 3, and after page 3 it is 4, which exceeds 3, so load
                    // more is turned off.
                    if (currentPage > total / PAGE_SIZE + 1) {
                        // no more data
                        if (currentPage > FIRST_PAGE && !refreshing) {
                            // During a refresh the no-more footer is not shown, but load more is
                            // still disabled.
                            listView.showNoMoreData();
                        }
                        listView.setLoadMoreEnabled(false);
                    }

                    if (refreshing) {
                        // The refresh spinner ends only after the adapter and paging state are
                        // settled.
                        listView.onRefreshComplete();
                        refreshing = false;
                    }
                } else {
                    // An empty page with no rows yet shows the empty message; tapping the wait
                    // layout retries.
                    emptyLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    emptyText.setText("暂时没有优惠券，点击重试");
                }
            } else {
                // A failed state shows a message only on page 1; later, a failed refresh is ended
                // with the list as it is, and a failed load more is reported.
                if (currentPage == FIRST_PAGE) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    emptyText.setText("暂时没有优惠券...");
                }
                endPendingLoads();
            }
        }
    };

    /**
     * Coupons are paired into rows; e.g. 5 coupons give (0,1), (2,3), (4,null), and an empty list
     * gives no pairs.
     */
    private List<Pair<CouponModel, CouponModel>> toCouponPairs(List<CouponModel> coupons) {
        List<Pair<CouponModel, CouponModel>> couponPairs = new ArrayList<>();

        int size = coupons.size();
        for (int i = 0; i < size; i += 2) {
            CouponModel coupon = coupons.get(i);
            CouponModel nextCoupon = null;

            if (i + 1 < size) {
                nextCoupon = coupons.get(i + 1);
            }

            couponPairs.add(new Pair<>(coupon, nextCoupon));
        }

        return couponPairs;
    }

    @Override
    public void onRefresh() {
        // The flag is set before the request so the response rebuilds the adapter from page 1.
        refreshing=true;
        loadPage(FIRST_PAGE);
    }

    @Override
    public void onLoadMore() {
        // The flag makes the response append rows instead of rebuilding, and it is cleared when
        // the page lands or fails.
        loadingMore=true;
        loadPage(currentPage);
    }

    @Override
    public String getRefreshTimeKey() {
        return "1";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlibcTradeSDK.destory();
    }
}
