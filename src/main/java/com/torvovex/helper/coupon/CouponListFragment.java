/*
 * Shows one category of coupons as a paged pull-to-refresh list. newInstance stores a title and a
 * CouponListModel in the arguments. onActivityCreated reads them into mQuery once and requests
 * page 1, and loadPage picks an endpoint and parameters from the model's type. Every page comes
 * back through mCallback, which reads the mRefreshing and mLoadingMore flags set by onRefresh and
 * onLoadMore to decide whether to build a new adapter or append, and then advances mPage. Until a
 * list exists, the wait layout shows progress, empty or error text, and a tap on it retries.
 */
package com.torvovex.helper.coupon;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.torvovex.helper.adapter.CouponListAdapter2;
import com.torvovex.helper.network.data.CouponListModel;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.CouponParams;
import com.torvovex.helper.network.http.CouponResponse;
import com.torvovex.helper.network.http.NewCouponParams;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

public class CouponListFragment extends Fragment implements PullToRefreshListView.OnRefreshListener, PullToRefreshListView.OnRefreshTimeListener {
    private static final int FIRST_PAGE = 1;
    public static final String KEY_FIRST_ARG = "key_args_f";
    public static final String KEY_SECOND_ARG = "key_args_s";
    public static final String ARG_IS_ELEVEN = "is_eleven";
    public static final String ARG_IS_CARD = "is_card";
    public static final String ARG_SEARCH_CAT = "search_cat";
    public boolean mIsCard = true;
    private Activity mActivity;
    private View mRootView;
    /**
     * Title paired with the query model. The title is also the search term for query types 2 and
     * 3, and it picks the adapter mode for the recommend tab; it is set only when arguments exist.
     */
    private Pair<String, CouponListModel> mQuery;
    public final int mPageSize = 20;
    private BaseListAdapter mAdapter;
    private boolean mInitialized = false;
    /**
     * Set by onRefresh and cleared once the response or error ends the refresh; while it is set, a
     * successful page replaces the adapter instead of appending.
     */
    private boolean mRefreshing = false;
    /**
     * Set by onLoadMore; a successful page is appended only while it is set, and it is cleared on
     * success or on failure.
     */
    private boolean mLoadingMore = false;
    /**
     * Next page to request: 1 until the first page arrives, then 2, then one higher after each
     * appended page.
     */
    private int mPage = FIRST_PAGE;
    private Callback.CommonCallback<CouponResponse> mCallback = new SimpleCallback<CouponResponse>() {
        @Override
        public void onSuccess(CouponResponse o) {
            handleResponse(o);
        }

        public void handleResponse(CouponResponse response) {
            if (response != null) {
                LogUtils.log("mPair " + mQuery.first + " re:  " + new Gson().toJson(response));
                if (response.isState()) {
                    int total = response.getTotal();
                    List<CouponModel> coupons = response.getData();

                    int couponCount = coupons.size();
                    // An empty first page puts the empty text in the wait layout; an empty page
                    // after a list exists falls through, so paging can still end.
                    if (couponCount <= 0 && mAdapter == null) {
                        mWaitLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        mWaitText.setText("暂时没有优惠券...");
                    } else {
                        // First load and pull-to-refresh both build a new adapter, dropping
                        // earlier pages, reset the next page to 2 and turn load-more on again.
                        if (mAdapter == null || mRefreshing) {
                            // Card mode shows coupons two per row through pairUpCoupons; non-card
                            // mode gives CouponListAdapter2 the plain list.
                            if (!mIsCard) {
                                mAdapter = new CouponListAdapter2(getActivity(), coupons);
                            } else if (mQuery.first.equals(getString(R.string.recommend))) {
                                mAdapter = new CouponListAdapter(getActivity(),
                                        pairUpCoupons(coupons), 11, false, false);
                            } else {
                                mAdapter = new CouponListAdapter(getActivity(),
                                        pairUpCoupons(coupons), -10, false, false);
                            }
                            mListView.setAdapter(mAdapter);
                            mListView.setLoadMoreEnabled(true);
                            mWaitLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mPage = 2;
                        } else {
                            if (mLoadingMore && coupons != null) {
                                if (!mIsCard) {
                                    mAdapter.appendItems(coupons);
                                } else {
                                    mAdapter.appendItems(pairUpCoupons(coupons));
                                }
                                mAdapter.notifyDataSetChanged();
                                mListView.onLoadMoreComplete();
                                mLoadingMore = false;
                                mPage++;
                            }
                        }

                        // Load-more stops once mPage passes the last page derived from total. With
                        // total 45: 45 / 20 + 1 = 3, so after pages 1 to 3 mPage is 4 and
                        // load-more is turned off. With total 40 the limit is also 3, so a third
                        // request is still made, and if it comes back empty it raises mPage to 4.
                        if (mPage > (total / mPageSize) + 1) {
                            int itCount = 9;
                            if (mAdapter instanceof CouponListAdapter)
                                itCount = 2;
                            // The no-more-data footer is skipped during a refresh, because
                            // mRefreshing is still set here. It is also skipped when the adapter
                            // holds few rows: 2 or fewer for a CouponListAdapter, 9 or fewer
                            // otherwise.
                            if (mPage > FIRST_PAGE && !mRefreshing && mAdapter.getCount() > itCount)
                                mListView.showNoMoreData();
                            mListView.setLoadMoreEnabled(false);
                        }
                        if (mRefreshing) {
                            mListView.onRefreshComplete();
                            mRefreshing = false;
                        }
                    }
                } else {
                    // A failed state replaces the view only before the first page has arrived.
                    // Later pages keep what is already shown; a pending refresh or load-more ends.
                    if (mPage == FIRST_PAGE) {
                        mWaitLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        mWaitText.setText("暂时没有优惠券...");
                    }
                    endPendingLoads();
                }
            }
        }

        /** Ends a pending refresh with the list as it is and reports a pending load-more as failed. */
        private void endPendingLoads() {
            if (mRefreshing) {
                mListView.onRefreshComplete();
                mRefreshing = false;
            }
            if (mLoadingMore) {
                mListView.onLoadMoreFailed(mActivity);
                mLoadingMore = false;
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            // With no list yet, the wait view carries the error text and tapping it retries. Once
            // a list exists, a failed refresh is ended and a failed load-more is reported.
            if (mAdapter == null) {
                mListView.setVisibility(View.GONE);
                // The error text tells a missing network apart from any other failure.
                if (NetTools.NET_TYPE.TYPE_NONE == NetTools.getNetType(getActivity())) {
                    mProgressBar.setVisibility(View.GONE);
                    mWaitText.setText("网络异常，请检查网络后点击重试...");
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mWaitText.setText(R.string.ptrl_refresh_fail);
                }
            } else {
                endPendingLoads();
            }
        }
    };
    private RelativeLayout mWaitLayout;
    private ProgressBar mProgressBar;
    private TextView mWaitText;
    private PullToRefreshListView mListView;

    public CouponListFragment() {

    }

    public static CouponListFragment newInstance(String first, CouponListModel second, boolean showTag) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FIRST_ARG, first);
        args.putSerializable(KEY_SECOND_ARG, second);
        args.putBoolean(ARG_IS_CARD, showTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first-page load runs once per instance, even if onActivityCreated is called again.
        if (!mInitialized) {
            mInitialized = true;
            Bundle args = getArguments();
            if (args != null) {
                // The serializable is cast back to CouponListModel; loadPage dereferences
                // mQuery.second, so the arguments from newInstance are required.
                mQuery = new Pair<>(args.getString(KEY_FIRST_ARG), (CouponListModel)args.getSerializable(KEY_SECOND_ARG));
                mIsCard = args.getBoolean(ARG_IS_CARD);
            }
            loadPage(FIRST_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused. It is removed from any earlier parent first,
        // because a view can have only one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_sub_couponlist, container, false);
            initViews(mRootView);
        }
        if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }

        return mRootView;
    }

    private void initViews(View rootView) {
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.coupon_list_refresh_lv);
        mListView.setLoadMoreEnabled(true);
        mListView.setPullRefreshEnable(true);
        mListView.setRefreshListener(this);
        mListView.setRefreshingTime(this);

        mWaitLayout = (RelativeLayout) rootView.findViewById(R.id.wait_layout);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.wait_progress_bar);
        mWaitText = (TextView) rootView.findViewById(R.id.wait_textview);
        mWaitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                mWaitText.setText(R.string.loading_wait);
                // Retries the current page, which is still 1 before the first successful response.
                loadPage(mPage);
            }
        });

        // The list stays hidden behind the wait layout until the first page builds an adapter.
        mListView.setVisibility(View.GONE);
        mWaitLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        mRefreshing = true;
        // A refresh always requests page 1, and the callback replaces the adapter because
        // mRefreshing is set.
        loadPage(FIRST_PAGE);
    }

    @Override
    public void onLoadMore() {
        mLoadingMore = true;
        loadPage(mPage);
    }

    @Override
    public String getRefreshTimeKey() {
        // Every instance returns the same key.
        return "1";
    }

    /**
     * Builds the request from the model's type. Type 0 queries by cat with channel default; type 1
     * uses the promo endpoint with act; type 2 searches with the title as keyword and channel
     * api_lb; type 3 uses the promo endpoint with the title as q. Types 1 to 3 leave out cat when
     * it is 0, and any other type sends no request.
     */
    private void loadPage(int page) {
        if (mQuery.second.getType() == 0) {
            CouponParams parameters = new CouponParams("http://api.coupons.example/api.php?cat=" + mQuery.second.getCat());
            parameters.setChannel("default");
            // A dstate of 1 is left out of the request; any other value is sent.
            if (mQuery.second.getDstate() != 1) {
                parameters.setDstate(mQuery.second.getDstate());
            }
            parameters.setPage(page);
            LogUtils.log("type0  " + parameters.toString());
            x.http().get(parameters, mCallback);
        } else if (mQuery.second.getType() == 1) {
            String url = mQuery.second.getCat() != 0 ? ("http://api.coupons.example/api.php/index/Promo/index?cat=" + mQuery.second.getCat()) : "http://api.coupons.example/api.php/index/Promo/index";
            NewCouponParams parameters = new NewCouponParams(url);
            parameters.setAct(mQuery.second.getAct());
            parameters.setPage(page);
            LogUtils.log("type1  " + parameters.toString() + " mPair.second.getCat() " + mQuery.second.getCat());
            x.http().get(parameters, mCallback);
        } else if (mQuery.second.getType() == 2) {
            String searchUrl = mQuery.second.getCat() != 0 ? ("http://api.coupons.example/api.php/index/index/search?cat=" + mQuery.second.getCat()) : "http://api.coupons.example/api.php/index/index/search";
            CouponParams parameters = new CouponParams(searchUrl);
            parameters.setKeyword(mQuery.first);
            if (mQuery.second.getDstate() != 1) {
                parameters.setDstate(mQuery.second.getDstate());
            }
            parameters.setChannel("api_lb");
            parameters.setPage(page);
            LogUtils.log("type2  " + parameters.toString());
            x.http().get(parameters, mCallback);
        } else if (mQuery.second.getType() == 3) {
            String url = mQuery.second.getCat() != 0 ? ("http://api.coupons.example/api.php/index/Promo/index?cat=" + mQuery.second.getCat()) : "http://api.coupons.example/api.php/index/Promo/index";
            NewCouponParams parameters = new NewCouponParams(url);
            if (!TextUtils.isEmpty(mQuery.second.getAct())) {
                parameters.setAct(mQuery.second.getAct());
            }
            parameters.setQ(mQuery.first);
            parameters.setPage(page);
            LogUtils.log("type3  " + parameters.toString() + " mPair.second.getCat() " + mQuery.second.getCat());
            x.http().get(parameters, mCallback);
        }
    }

    /**
     * Groups coupons two per row in order, and an odd count leaves null as the second of the last
     * pair. Five coupons give (c0,c1), (c2,c3), (c4,null).
     */
    private List<Pair<CouponModel, CouponModel>> pairUpCoupons(List<CouponModel> coupons) {
        List<Pair<CouponModel, CouponModel>> pairedCoupons = new ArrayList<>();
        int couponCount = coupons.size();
        for (int i = 0; i < couponCount; i += 2) {
            CouponModel first = coupons.get(i);
            CouponModel second = null;
            if (i + 1 < couponCount) {
                second = coupons.get(i + 1);
            }
            pairedCoupons.add(new Pair<>(first, second));
        }
        return pairedCoupons;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shuts down the trade SDK when this fragment is destroyed.
        AlibcTradeSDK.destory();
    }

    /**
     * Returns null until onCreateView has run; CouponSelectFragment calls this to start a refresh.
     */
    public PullToRefreshListView getListView() {
        return mListView;
    }
}
