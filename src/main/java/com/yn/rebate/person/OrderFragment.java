/*
 * Shows a paged, pull-to-refresh list of the user's orders. newInstance packs a type string and an
 * order model into the arguments, and onActivityCreated unpacks them once and requests page 1. The
 * list view's refresh and load-more callbacks request page 1 again or the next page. Every request
 * goes through loadOrders, whose callback either builds a new adapter (first load or refresh) or
 * appends to the existing one (load more). The refreshing and loadingMore flags and currentPage
 * are shared between these triggers and the callback, which clears the flags and advances the
 * page. Until rows arrive, a wait layout stands in for the list and doubles as a retry button.
 */
package com.yn.rebate.person;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppEnv;
import com.yn.rebate.adapter.OrderListAdapter;
import com.yn.rebate.model.OrderOrGeneralModel;
import com.yn.rebate.network.data.OrderListModel;
import com.yn.rebate.network.http.OrderLResponseParams;
import com.yn.rebate.network.http.OrderListParams;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.PrefsUtils;
import com.torvovex.helper.view.PullToRefreshListView;

import java.util.List;

import org.xutils.x;

public class OrderFragment extends Fragment implements PullToRefreshListView.OnRefreshListener,
        PullToRefreshListView.OnRefreshTimeListener {
    /**
     * Bundle keys for the two values newInstance stores; onActivityCreated reads them back with
     * the same keys.
     */
    private static final String ARGS_FIRST = "key_args_f";
    private static final String ARGS_SECOND = "key_args_s";
    private static final int FIRST_PAGE = 1;

    /**
     * Holds the type string and the order model; loadOrders reads only the model, through
     * args.second, for the order type and time filters.
     */
    private Pair<String, OrderOrGeneralModel> args;
    /**
     * onActivityCreated can run again for the same instance when its view is re-created, so this
     * flag limits argument parsing and the first page request to a single run.
     */
    private boolean argsLoaded = false;

    private View rootView;
    private PullToRefreshListView listView;
    private RelativeLayout waitLayout;
    private ProgressBar waitProgress;
    private TextView waitText;

    private OrderListAdapter adapter;

    /**
     * Next page to request on load more. It is set to 2 after page 1 is shown and incremented
     * after each appended page, so load more never asks for page 1 again.
     */
    private int currentPage = FIRST_PAGE;
    /**
     * Set by onRefresh and onLoadMore before the request and cleared in the response or error
     * callback; they decide whether a response replaces the list or extends it.
     */
    private boolean refreshing = false, loadingMore = false;
    /**
     * Page size assumed when working out the last page from the server's total; it is not sent
     * with the request.
     */
    public final int PAGE_SIZE = 20;
    private Activity activity;

    public OrderFragment() { }

    /**
     * type is stored under ARGS_FIRST and model under ARGS_SECOND; the model goes in through
     * putSerializable, so it must be Serializable.
     */
    public static OrderFragment newInstance(String type, OrderOrGeneralModel model) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_FIRST, type);
        args.putSerializable(ARGS_SECOND, model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!argsLoaded) {
            argsLoaded = true;
            Bundle b = getArguments();
            if (b != null) {
                // The arguments are read back here, before the first loadOrders call, because
                // loadOrders dereferences args.second.
                args = new Pair<>(b.getString(ARGS_FIRST), (OrderOrGeneralModel) b.getSerializable(ARGS_SECOND));
            }

            loadOrders(FIRST_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_order_or_general, container, false);
            initViews(rootView);
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，防止发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View v) {
        listView = (PullToRefreshListView) v.findViewById(R.id.refresh_lv);
        listView.setLoadMoreEnabled(true);
        listView.setPullRefreshEnable(true);
        listView.setRefreshListener(this);
        listView.setRefreshingTime(this);
        waitLayout = (RelativeLayout) v.findViewById(R.id.wait_layout);
        waitProgress = (ProgressBar) v.findViewById(R.id.wait_progress_bar);
        waitText = (TextView) v.findViewById(R.id.wait_textview);
        // A tap first restores the progress bar and loading text that a failed or empty load
        // changed, then retries with currentPage, which is still 1 until a page has been shown.
        waitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                waitProgress.setVisibility(View.VISIBLE);
                waitText.setText(R.string.loading_wait);
                loadOrders(currentPage);
            }
        });
        // The list starts hidden with the wait layout shown; handleResponse swaps them once the
        // first rows arrive.
        listView.setVisibility(View.GONE);
        waitLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        loadOrders(FIRST_PAGE);
    }

    @Override
    public void onLoadMore() {
        loadingMore = true;
        loadOrders(currentPage);
    }

    @Override
    public String getRefreshTimeKey() {
        // Every instance returns the same constant.
        return "1";
    }

    private void loadOrders(int page) {
        OrderListParams params = new OrderListParams("http://api.example/api.php/Order/getuserorder");
        params.setOrdertype(args.second.getType());
        params.setPage(page);
        params.setOrdertime(args.second.getCat());
        // The account comes from the wechat_id preference; an empty string is sent when it is
        // unset.
        params.setAccount(PrefsUtils.getString("wechat_id", ""));
        params.setPlatform("android");

        x.http().post(params, new SimpleCallback<OrderLResponseParams>() {
            @Override
            public void onSuccess(OrderLResponseParams result) {
                handleResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.log("order onError " + ex);
                // With no adapter yet, nothing is on screen, so the wait layout's text reports the
                // failure. A no-network message is chosen when NetTools reports no connection
                // type. The progress bar is hidden so a tap can retry.
                if (adapter == null) {
                    listView.setVisibility(View.GONE);
                    if (NetTools.NET_TYPE.TYPE_NONE == NetTools.getNetType(getActivity())) {
                        waitProgress.setVisibility(View.GONE);
                        waitText.setText("网络异常，请检查网络后点击重试...");
                    } else {
                        waitProgress.setVisibility(View.GONE);
                        waitText.setText(R.string.ptrl_refresh_fail);
                    }
                } else {
                    endPendingLoads();
                }
            }

            /** Reports a pending load-more as failed and ends a pending refresh with the list as it is. */
            private void endPendingLoads() {
                if (loadingMore) {
                    listView.onLoadMoreFailed(activity);
                    loadingMore = false;
                }
                if (refreshing) {
                    listView.onRefreshComplete();
                    refreshing = false;
                }
            }

            public void handleResponse(OrderLResponseParams result) {
                LogUtils.log("order result " + AppEnv.getGson().toJson(result));
                if (result == null) {
                    return;
                }
                if (result.isState()) {
                    OrderListModel orderListModel = result.getData();
                    int total = orderListModel.getTotal();
                    List<OrderListModel.OrderModel> data = orderListModel.getOrderlist();

                    // An empty first page leaves the wait layout showing an empty-data message and
                    // skips the paging check. An empty page that arrives after an adapter exists
                    // falls through to that check.
                    if (data.size() <= 0 && adapter == null) {
                        waitLayout.setVisibility(View.VISIBLE);
                        waitProgress.setVisibility(View.GONE);
                        waitText.setText("暂无数据...");
                        return;
                    }

                    // A refresh builds a new adapter from page 1 rather than clearing the old one,
                    // re-enables load more, and resets currentPage to 2 so the next load more asks
                    // for page 2.
                    if (adapter == null || refreshing) {
                        adapter = new OrderListAdapter(getActivity(), data);
                        listView.setAdapter(adapter);
                        listView.setLoadMoreEnabled(true);
                        waitLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        currentPage = 2;
                    } else {
                        // 加载更多，则直接添加到原有数据中，刷新UI
                        if (loadingMore) {
                            if (data != null) {
                                adapter.appendItems(data);
                                adapter.notifyDataSetChanged();
                                listView.onLoadMoreComplete();
                                loadingMore = false;
                                currentPage++;
                            }
                        }
                    }

                    // The last page is total / PAGE_SIZE + 1 with integer division. For a total of
                    // 45 that is 3, so after page 3 is appended currentPage becomes 4 and load
                    // more is switched off.
                    if (currentPage > (total / PAGE_SIZE + 1)) {
                        // 读取页码大于最后一页，就不能再加载更多了
                        if (currentPage > FIRST_PAGE && !refreshing && adapter.getCount() > 9) {
                            listView.showNoMoreData();
                        }
                        listView.setLoadMoreEnabled(false);
                    }
                    // Refresh completion comes after the paging check, so that check still sees
                    // refreshing and skips the footer.
                    if (refreshing) {
                        listView.onRefreshComplete();
                        refreshing = false;
                    }
                } else {
                    // currentPage stays 1 until a page has succeeded, so a false state on the
                    // first load shows the empty-data message instead of ending pending loads.
                    if (currentPage == FIRST_PAGE) {
                        waitLayout.setVisibility(View.VISIBLE);
                        waitProgress.setVisibility(View.GONE);
                        waitText.setText("暂无数据...");
                        return;
                    }
                    endPendingLoads();
                }
            }
        });
    }
}
