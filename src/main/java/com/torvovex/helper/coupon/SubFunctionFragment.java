/*
 * Builds the main coupon-finder screen. A PullToRefreshListView carries four header views (feature
 * switches, shortcut links, a featured strip of up to five items and a category grid) above a
 * paged two-column feed. Switch state lives in PrefsUtils keys such as "copy_open", "access_open",
 * "xposed_open" and "xposed_first". Toggles write those keys, and refreshSwitchState then
 * re-derives MAIN_AUTO_OPEN_KEY and the header look from them; onResume first clears flags the
 * system no longer backs. initViews creates the views and both xUtils callbacks once and starts
 * the featured and feed requests. Feed paging runs through onLoadMore, loadHotPromo and the hot
 * callback, which share page and loadingMore.
 */
package com.torvovex.helper.coupon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.accessib.coupon.lib.utils.AccessibilityUtils;
import com.accessib.coupon.lib.utils.XiaoMiUtils;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.app.miaoquanmao.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.url.coupon.lib01.MainAgent;
import com.url.coupon.lib01.common.InterfaceReceiver;
import com.url.coupon.lib01.common.interfaze.ConfigUtil;
import com.url.coupon.lib01.xposed.XposedEnable;
import com.yn.rebate.activity.RebateCourseActivity;
import com.yn.rebate.view.CommonDialog;
import com.torvovex.helper.adapter.AllTypeAdapter;
import com.torvovex.helper.adapter.CouponGridAdapter;
import com.torvovex.helper.adapter.CouponListAdapter;
import com.torvovex.helper.activity.CategoryDetailActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.FunctionSettingActivity;
import com.torvovex.helper.activity.ManualGuideDialogActivity;
import com.torvovex.helper.activity.OpenPermissionActivity;
import com.torvovex.helper.activity.PanicBuyingActivity;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.network.data.AllTypeBean;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.CouponParams;
import com.torvovex.helper.network.http.CouponResponse;
import com.torvovex.helper.network.http.NewCouponParams;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.XposedUtil;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.AppGlobal;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.NotificationHelper;
import com.torvovex.helper.utils.DeviceUtils;
import com.torvovex.helper.utils.PhoneUtils;
import com.torvovex.helper.utils.PrefsUtils;
import com.torvovex.helper.utils.TipUtil;
import com.torvovex.helper.view.HorizontalListView;
import com.torvovex.helper.view.PullToRefreshListView;
import com.torvovex.helper.view.FloatGuideHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Receives clicks for the header controls and load-more requests from the list; pull refresh is
 * turned off in initViews, so onRefresh does nothing.
 */
public class SubFunctionFragment extends BaseFragment implements View.OnClickListener, PullToRefreshListView.OnRefreshListener {

    private TextView hintTextView1;
    private TextView hintTextView2;
    private TextView hintTextView3;
    private TextView jumpTextView1;
    private TextView jumpTextView2;
    private TextView jumpTextView3;
    private TextView errorTextView;
    private SwitchCompat floatSwitch;
    private SwitchCompat autoSwitch;
    private SwitchCompat copySwitch;
    private RelativeLayout openStatusLayout;
    private RelativeLayout floatLayout;
    private RelativeLayout autoLayout;
    private RelativeLayout manualLayout;
    private LinearLayout manualGuideLayout;
    private LinearLayout rebateCourseLayout;
    private LinearLayout permissionLayout;
    private LinearLayout bottomFunctionLayout;
    private PullToRefreshListView listView;
    private HorizontalListView boutiqueListView;
    /**
     * Created lazily by the featured callback on its first displayed result, so it stays null
     * until then and later results only swap its data.
     */
    private CouponGridAdapter couponAdapter;
    /**
     * Holds feed rows of two coupons each, as built by toPairs.
     */
    private CouponListAdapter feedAdapter;
    private AllTypeAdapter categoryAdapter;
    // 精品推荐网络请求Callback
    private Callback.CommonCallback<CouponResponse> couponCallback;
    // 热门推荐网络请求Callback
    private Callback.CommonCallback<CouponResponse> hotCallback;

    /**
     * Captured in onAttach and used as the Context for the adapters, intents, toasts and settings
     * calls below.
     */
    private Activity activity;

    /**
     * Non-null only while the accessibility popup is up: showAccessibilityPopup assigns it and the
     * popup's dismiss listener sets it back to null, so refreshFloatState skips the button
     * otherwise.
     */
    private Button openAccessButton;
    /**
     * Stays null until initFloatGuide runs; toggleAutoFind, the popup dismiss listener and
     * checkFloatGuide all check it before moving the guide on.
     */
    private FloatGuideHelper floatGuideHelper;

    /**
     * Holds the combined auto-finding state; refreshSwitchState rewrites it from "xposed_open" or
     * "access_open" on each call, and toggleAutoFind reads it to decide whether a tap turns auto
     * finding off or on.
     */
    public static final String MAIN_AUTO_OPEN_KEY = "is_main_auto_open";
    /**
     * Read by refreshFloatState: while this flag is true the float switch shows checked even
     * without overlay permission.
     */
    public static final String FLOAT_OPEN_FAIL_KEY = "float_open_fail";
    /**
     * Key inside the "coupon_cache" prefs file where the featured strip's last shown items are
     * kept as JSON for readCachedCoupons.
     */
    public static final String CHOICENESS_CACHE_KEY = "choiceness_cache";
    /**
     * Used with a response's total to find the last page. With total 100, 100 / 40 + 1 = 3, so
     * loading stops once page reaches 4, after pages 1, 2 and 3 have been shown.
     */
    public final int PAGE_SIZE = 40;    // 每页显示的item数量
    private final int FIRST_PAGE = 1;
    /**
     * Next feed page to request; a fresh (non-load-more) response sets it to 2 and each appended
     * load-more page adds one.
     */
    private int page = FIRST_PAGE;
    /**
     * Set by onLoadMore and cleared only by a load-more response. While it is set,
     * responses are appended instead of replacing the feed.
     */
    private boolean loadingMore = false;
    /**
     * Used only to delay refreshFloatState by 500 ms on phones where
     * PhoneUtils.needsDelayedRefresh() is true.
     */
    private Handler handler = new Handler();
    /**
     * True only in the last case of refreshSwitchState, when auto and manual finding are both on.
     */
    private boolean isReadyState = false;
    /**
     * Kept across onCreateView calls so the headers, adapters and already started requests survive
     * the fragment's view being recreated.
     */
    protected View rootView;
    private GridView categoryGridView;
    private ImageView toTopImageView;

    /**
     * Factory with an empty argument bundle; nothing in this class reads arguments.
     */
    public static SubFunctionFragment newInstance() {
        SubFunctionFragment fragment = new SubFunctionFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * Inflates and initialises the layout only the first time; later calls return the same
     * rootView, so initViews and its two network requests run once per fragment instance.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sub_function_v2, container, false);
            initViews(inflater);
        }

        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Both branches need XposedUtil.isSupport() and MainAgent.isXposedFrameInstall();
     * XposedEnable.isEnable() is dropped from the check only when isAboveAndroidM() and
     * XiaoMiUtils.isMIUI() are both true.
     */
    public boolean isXposedReady() {
        LogUtils.debug("isMIUI() " + XiaoMiUtils.isMIUI());
        boolean result;
        if (isAboveAndroidM() && XiaoMiUtils.isMIUI()) {
            result =  XposedUtil.isSupport() && MainAgent.isXposedFrameInstall();
        } else {
            result = XposedUtil.isSupport() && MainAgent.isXposedFrameInstall() && XposedEnable.isEnable();
        }

        return result;
    }

    /**
     * 更新界面上所有开关状态
     */
    public void refreshSwitchState() {
        // Forces "xposed_open" off when the Xposed path is not ready, so the auto switch below
        // cannot show on from a stale flag.
        if (!isXposedReady()) {
            PrefsUtils.put("xposed_open", false);
        }
        boolean accessOpen = PrefsUtils.getBoolean("access_open", false);
        boolean xposedOpen = PrefsUtils.getBoolean("xposed_open", false);
        // "copy_open" defaults to true, so manual finding counts as on until the user turns it
        // off; toggleCopyOpen uses the same default.
        boolean copyOpen = PrefsUtils.getBoolean("copy_open", true);
        boolean xposedFirst = PrefsUtils.getBoolean("xposed_first", false);
        if (copyOpen) {
            copySwitch.setChecked(true);
        } else {
            copySwitch.setChecked(false);
        }
        // The auto switch follows "xposed_open" when "xposed_first" is set and "access_open"
        // otherwise, and the result is stored under MAIN_AUTO_OPEN_KEY for the checks below and
        // for toggleAutoFind.
        if (xposedFirst) {
            if (xposedOpen) {
                autoSwitch.setChecked(true);
                PrefsUtils.put(MAIN_AUTO_OPEN_KEY, true);
            } else {
                autoSwitch.setChecked(false);
                PrefsUtils.put(MAIN_AUTO_OPEN_KEY, false);
            }
        } else if (accessOpen) {
            autoSwitch.setChecked(true);
            PrefsUtils.put(MAIN_AUTO_OPEN_KEY, true);
        } else {
            autoSwitch.setChecked(false);
            PrefsUtils.put(MAIN_AUTO_OPEN_KEY, false);
        }

        // Three backgrounds: open_status_bg whenever auto is on, status_bg when only manual is on,
        // default_status_bg when both are off.
        if (PrefsUtils.getBoolean(MAIN_AUTO_OPEN_KEY, false) || copyOpen) {
            if (PrefsUtils.getBoolean(MAIN_AUTO_OPEN_KEY, false)) {
                openStatusLayout.setBackgroundResource(R.drawable.open_status_bg);
            } else {
                openStatusLayout.setBackgroundResource(R.drawable.status_bg);
            }
        } else {
            openStatusLayout.setBackgroundResource(R.drawable.default_status_bg);
        }

        // Each of the four auto/manual combinations picks its own tip text; for example auto on
        // with manual off takes the second text and leaves isReadyState false.
        String tips = "";
        if (!PrefsUtils.getBoolean(MAIN_AUTO_OPEN_KEY, false) && !copyOpen) {
            tips = "开启找券功能，才能找到淘宝天猫隐藏优惠券";
            isReadyState = false;
        } else if (PrefsUtils.getBoolean(MAIN_AUTO_OPEN_KEY, false) && !copyOpen) {
            tips = "开启手动找券，精准找到淘宝天猫隐藏优惠券";
            isReadyState = false;
        } else if (!PrefsUtils.getBoolean(MAIN_AUTO_OPEN_KEY, false) && copyOpen) {
            tips = "开启自动找券，自动找到淘宝天猫隐藏优惠券";
            isReadyState = false;
        } else {
            tips = "找券功能就位，快去淘宝天猫优惠购物吧～";
            isReadyState = true;
        }

        List<String> items = new ArrayList<>();
        items.add(tips);

		// Shown on every refresh while "notify_open" is true, which is its default.
		if (PrefsUtils.getBoolean("notify_open", true)) {
			NotificationHelper helper = NotificationHelper.getInstance(activity);
			helper.showNotification();
		}
    }

    /**
     * True from API 24 upward; API 23 itself counts as not above.
     */
    private boolean isAboveAndroidM() {
        return Build.VERSION.SDK_INT > 23;
    }

    /**
     * Builds the four header views, wires their click targets to onClick, and creates both network
     * callbacks. The callbacks must exist before setupCategoryAndHot runs at the end, because the
     * requests it sends pass couponCallback and hotCallback.
     */
    private void initViews(LayoutInflater inflater) {

        // 下拉刷新列表
        listView = (PullToRefreshListView) rootView.findViewById(R.id.fragment_func_pull_listview);
        // Load-more stays enabled until the hot callback decides the last page is in; with pull
        // refresh off, only reaching the list end triggers onLoadMore.
        listView.setLoadMoreEnabled(true);
        listView.setPullRefreshEnable(false);
        listView.setRefreshListener(this);
        // Inflated with a null parent because the list takes them over as headers once
        // addHeaderView is called below.
        LinearLayout headerView01 = (LinearLayout) inflater.inflate(R.layout.fragment_sub_function_first_item, null);
        LinearLayout headerView011 = (LinearLayout) inflater.inflate(R.layout.fragment_sub_function_first_item_sub, null);
        RelativeLayout headerView02 = (RelativeLayout) inflater.inflate(R.layout.fragment_sub_function_second_item, null);
        LinearLayout headerView03 = (LinearLayout) inflater.inflate(R.layout.fragment_sub_function_three_item, null);

        // Tapping this text retries the featured request through onClick.
        errorTextView = (TextView) headerView02.findViewById(R.id.fragment_second_error_tv);
        errorTextView.setOnClickListener(this);

        //开启状态的layout
        openStatusLayout = (RelativeLayout) headerView01.findViewById(R.id.function_open_status_rl);

        //精品特卖、大额红包的layout
        bottomFunctionLayout = (LinearLayout) headerView011.findViewById(R.id.buttom_function);

        //悬浮框开关、自帮开关、人工开关
        floatSwitch = (SwitchCompat) headerView01.findViewById(R.id.float_switch_bt);
        autoSwitch = (SwitchCompat) headerView01.findViewById(R.id.auto_switch_bt);
        copySwitch = (SwitchCompat) headerView01.findViewById(R.id.manual_switch_bt);

        //返利教程layout
        rebateCourseLayout = (LinearLayout) headerView01.findViewById(R.id.rebate_course_layout);
        rebateCourseLayout.setOnClickListener(this);

        //自帮开关layout
        autoLayout = (RelativeLayout) headerView01.findViewById(R.id.function_auto_rl);
        autoLayout.setOnClickListener(this);

        //悬浮框开关layout
        floatLayout = (RelativeLayout) headerView01.findViewById(R.id.function_float_rl);
        floatLayout.setOnClickListener(this);

        //人工开关layout
        manualLayout = (RelativeLayout) headerView01.findViewById(R.id.function_manual_rl);
        manualLayout.setOnClickListener(this);

        manualGuideLayout = (LinearLayout) headerView01.findViewById(R.id.function_manual_q_img);
        manualGuideLayout.setOnClickListener(this);

        // 打开权限
        openPermissionTextView = (TextView)headerView01.findViewById(R.id.function_open_permission_tv);
        openPermissionTextView.setOnClickListener(this);

        // 权限区域
        permissionLayout = (LinearLayout)headerView01.findViewById(R.id.function_permission_ll);
        permissionLayout.setOnClickListener(this);

        headerView01.findViewById(R.id.function_main_setting_iv).setOnClickListener(this);

        //跳转到淘宝1，跳转到淘宝2，跳转到淘宝3
        jumpTextView1 = (TextView) headerView011.findViewById(R.id.function_jump01);
        jumpTextView1.setOnClickListener(this);
        jumpTextView2 = (TextView) headerView011.findViewById(R.id.function_jump02);
        jumpTextView2.setOnClickListener(this);
        jumpTextView3 = (TextView) headerView011.findViewById(R.id.function_jump03);
        jumpTextView3.setOnClickListener(this);

        //分类grid
        categoryGridView = (GridView) headerView03.findViewById(R.id.grid_view_all);

        //精品推荐横向列表
        boutiqueListView = (HorizontalListView) headerView02.findViewById(R.id.grid_view_boutique);

        // Opens the category detail page for cat 11, the same category loadCoupons fetches for the
        // featured strip.
        RelativeLayout titleLayout = (RelativeLayout) headerView02.findViewById(R.id.title_layout);
        titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent cateIntent = new Intent(activity, CategoryDetailActivity.class);
                cateIntent.putExtra("cat", 11);
                cateIntent.putExtra("title", getString(R.string.select));
                activity.startActivity(cateIntent);
            }
        });

        // The order of these calls fixes the header positions: switches, shortcut links, featured
        // strip, category grid, then the feed rows.
        listView.addHeaderView(headerView01);
        listView.addHeaderView(headerView011);
        listView.addHeaderView(headerView02);
        listView.addHeaderView(headerView03);
        // 列表适配器
        feedAdapter = new CouponListAdapter(activity, null, -10, false, true);
        listView.setAdapter(feedAdapter);

        //精品推荐的网络访问请求Callback
        couponCallback = new SimpleCallback<CouponResponse>() {

            // The list last handed to the adapter by handleResponse; the item click listener reads
            // this field when tapped, not a copy taken when the listener was set.
            private List<CouponModel> list;
            private List<CouponModel> cachedList;

            // Reads the cache first so showEmptyIfNone can fall back to it. A null result passes
            // the outer check only when a cache exists, and then the cached list is displayed. A
            // failed state or an empty data list takes the same fallback and returns early when
            // there is no cache.
            public void handleResponse(CouponResponse result) {
                list = new ArrayList<>();
                cachedList = readCachedCoupons();

                if (result != null || !showEmptyIfNone()) {
                    if (result != null && result.isState()) {
                        List<CouponModel> dataList = result.getData();
                        if (dataList.size() <= 0) {
                            if (showEmptyIfNone()) {
                                return;
                            }
                        }
                        // For example, 12 items keep indexes 0 to 4; five or fewer are copied as
                        // they are.
                        if (dataList.size() > 5) {
                            list = dataList.subList(0, 5);
                        } else {
                            list.addAll(dataList);
                        }

                        // Writes back the trimmed list, or the cached one when the response was
                        // empty, so the next fallback holds at most five items.
                        PrefsUtils.putInFile("coupon_cache", CHOICENESS_CACHE_KEY,
                                AppGlobal.getGson().toJson(list));
                        errorTextView.setVisibility(View.INVISIBLE);
                    } else {
                        if (showEmptyIfNone()) {
                            return;
                        }
                    }
                    // The adapter and its click listener are made once; later results only replace
                    // the data.
                    if (couponAdapter != null) {
                        couponAdapter.setCoupons(list);
                        couponAdapter.notifyDataSetChanged();
                    } else {
                        couponAdapter = new CouponGridAdapter(activity, list);
                        boutiqueListView.setAdapter(couponAdapter);
                        boutiqueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                                openTaobao(list.get(index).getLongurl());
                            }
                        });
                    }
                }
            }

            @Override
            public void onSuccess(CouponResponse result) {
                handleResponse(result);
            }

            // On a failed request the cached items are shown if there are any; otherwise
            // showEmptyIfNone leaves the error text visible and the strip unchanged.
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                cachedList = readCachedCoupons();
                if (!showEmptyIfNone()) {
                    if (couponAdapter != null) {
                        couponAdapter.setCoupons(cachedList);
                        couponAdapter.notifyDataSetChanged();
                    } else {
                        couponAdapter = new CouponGridAdapter(activity, cachedList);
                        boutiqueListView.setAdapter(couponAdapter);
                        boutiqueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                                openTaobao(cachedList.get(index).getLongurl());
                            }
                        });
                    }
                }
            }

            // Returns true and shows the error text when the cache is null or empty; otherwise it
            // points list at the cache, hides the error text and returns false. Callers rely on
            // that side effect on list even where they only test the result.
            private boolean showEmptyIfNone() {
                if (cachedList != null && cachedList.size() > 0) {
                    list = cachedList;
                    errorTextView.setVisibility(View.INVISIBLE);
                } else {
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText("暂时没有优惠券");
                    return true;
                }
                return false;
            }

        };

        //热门推荐的网络访问请求Callback
        hotCallback = new SimpleCallback<CouponResponse>() {

            @Override
            public void onSuccess(CouponResponse result) {
                handleHotResponse(result);
            }

            // A fresh response replaces the feed and resets page to 2. A load-more response is
            // appended and advances page, or replaces the feed when the feed is still empty. Both
            // load-more cases end the footer's loading state and clear loadingMore.
            public void handleHotResponse(CouponResponse result) {

                LogUtils.debug("热门推荐 result  " + new Gson().toJson(result));
                if (result != null) {
                    if (result.isState()) {
                        // Server-side count of feed items, used below to find the last page.
                        int total = result.getTotal();
                        List<CouponModel> dataList = result.getData();
                        // An empty page changes nothing unless it answers a load-more, which it
                        // ends like a page with items.
                        if (dataList.size() > 0 || loadingMore) {
                            if (feedAdapter != null) {
                                if (!loadingMore) {
                                    feedAdapter.setPairs(toPairs(dataList));
                                    feedAdapter.notifyDataSetChanged();
                                    page = 2;
                                } else {
                                    LogUtils.debug("加载更多 " + (feedAdapter.getCount() == 0));
                                    if (feedAdapter.getCount() == 0) {
                                        feedAdapter.setPairs(toPairs(dataList));
                                        feedAdapter.notifyDataSetChanged();
                                        listView.onLoadMoreComplete();
                                        loadingMore = false;
                                        page = 2;
                                    } else {
                                        feedAdapter.appendItems(toPairs(dataList));
                                        feedAdapter.notifyDataSetChanged();
                                        listView.onLoadMoreComplete();
                                        loadingMore = false;
                                        page++;
                                    }
                                }
                            }
                            // Uses integer division; see PAGE_SIZE for a worked example. This
                            // check runs only after a non-empty response or a load-more.
                            if (page > total / PAGE_SIZE + 1) {

                                // page is at least 2 here after either branch above, so the
                                // no-more footer appears whenever load-more is turned off.
                                if (page > FIRST_PAGE) {
                                    // footer
                                    listView.showNoMoreData();
                                }
                                // 全部加载完成之后禁用"加载更多"
                                listView.setLoadMoreEnabled(false);
                            }
                        }
                    }
                }
            }

            // A failed feed request puts the list footer in its failure state; page is left as it
            // was, so the next onLoadMore asks for the same page.
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                listView.onLoadMoreFailed(activity);
            }

        };

        // Starts both network requests; this has to follow the creation of couponCallback and
        // hotCallback above.
        setupCategoryAndHot();

        toTopImageView = (ImageView) rootView.findViewById(R.id.to_top_iv);
        setupScrollListener();
    }

    private TextView openPermissionTextView;

    /**
     * Hides the permission prompt only when both the accessibility service and overlay permission
     * are granted; onResume calls it so that returning from settings updates it.
     */
    private void updatePermissionLayout() {
        boolean isAccessOpen = AccessibilityUtils.isAccessibilityServiceEnabled(activity);
        boolean isFloatOpen = AppUtils.hasOverlayPermission(activity);
        if (isAccessOpen && isFloatOpen) {
            permissionLayout.setVisibility(View.GONE);
        } else {
            permissionLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupScrollListener() {
        // 监听滚动事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Shows the back-to-top button once more than ten list positions, headers
                // included, have scrolled off the top.
                if (firstVisibleItem > 10) {
                    toTopImageView.setVisibility(View.VISIBLE);
                } else {
                    toTopImageView.setVisibility(View.GONE);
                }
            }
        });

        // Tapping the button jumps to list position 5 rather than the very top, unlike
        // scrollToTop, which selects position 0.
        toTopImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 直接回到第6个item的位置
                listView.setSelection(5);
            }
        });
    }

    /**
     * Sends the featured request and the feed request one after the other without waiting; the
     * category grid is filled synchronously in between from a fixed list.
     */
    private void setupCategoryAndHot() {
        // 精品推荐
        loadCoupons(FIRST_PAGE, 11);

        categoryAdapter = new AllTypeAdapter(activity, buildCategoryList());
        categoryGridView.setAdapter(categoryAdapter);

        // 热门推荐
        loadHotPromo(FIRST_PAGE);
    }

    /**
     * Ten fixed categories with ids 1 to 10; the featured strip uses cat 11, outside this range.
     */
    private List<AllTypeBean> buildCategoryList() {
        List<AllTypeBean> list = new ArrayList<>();

        AllTypeBean bean;
        bean = new AllTypeBean("女装", 1, R.drawable.coupon_woman);
        list.add(bean);
        bean = new AllTypeBean("男装", 2, R.drawable.coupon_man);
        list.add(bean);
        bean = new AllTypeBean("家居", 3, R.drawable.coupon_home);
        list.add(bean);
        bean = new AllTypeBean("数码", 4, R.drawable.coupon_camera);
        list.add(bean);
        bean = new AllTypeBean("食品", 5, R.drawable.coupon_ring);
        list.add(bean);
        bean = new AllTypeBean("内衣", 6, R.drawable.coupon_bra);
        list.add(bean);
        bean = new AllTypeBean("运动", 7, R.drawable.coupon_sports);
        list.add(bean);
        bean = new AllTypeBean("鞋包", 8, R.drawable.coupon_bag);
        list.add(bean);
        bean = new AllTypeBean("母婴", 9, R.drawable.coupon_mum);
        list.add(bean);
        bean = new AllTypeBean("美妆", 10, R.drawable.coupon_beauty);
        list.add(bean);

        return list;
    }

    /**
     * 加载精品推荐
     */
    private void loadCoupons(int page, int cat) {
        // Shows a loading text in the error view until couponCallback hides or replaces it; the
        // category id goes into the query string and the page is set on the params.
        errorTextView.setText("正在加载...");
        CouponParams couponParams = new CouponParams(
                "http://open.api.example/api.php?cat=" + cat + "&order=couponcount");
        couponParams.setChannel("default");
        couponParams.setPage(page);
        LogUtils.debug("查看全部url  " + couponParams.toString());
        x.http().get(couponParams, couponCallback);
    }

    /**
     * 加载热门推荐
     */
    private void loadHotPromo(int page) {
        // Requests one feed page with act "qqhd"; hotCallback uses loadingMore to decide whether
        // the result replaces or extends the feed.
        NewCouponParams hotParams = new NewCouponParams("http://open.api.example/api.php/index/Promo/index");
        hotParams.setAct("qqhd");
        hotParams.setPage(page);
        LogUtils.debug("热门推荐url  " + hotParams.toString());
        x.http().get(hotParams, hotCallback);
    }

    /**
     * 打开淘宝
     */
    private void openTaobao(String longUrl) {
        // Shows a toast and stops for an empty url or no network; otherwise it opens the url
        // natively through AlibcTrade, whose callbacks only log the outcome.
        if (TextUtils.isEmpty(longUrl)) {
            Toast.makeText(activity.getApplicationContext(), "url为空",
                    Toast.LENGTH_SHORT).show();
        } else {
            if (!NetTools.isNetworkAvailable(activity)) {
                Toast.makeText(activity.getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT)
                        .show();
            } else {
                final AlibcShowParams showParams = new AlibcShowParams(OpenType.Native, false);
                showParams.setClientType("taobao_scheme");
                AlibcTrade.show(activity, new AlibcPage(longUrl), showParams, null, null, new AlibcTradeCallback() {

                    @Override
                    public void onTradeSuccess(AlibcTradeResult result) {
                        LogUtils.debug("电商SDK成功 ： " + result.toString());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        LogUtils.error("电商SDK出错,错误码=" + code + " / 错误消息=" + msg);
                    }
                });
            }
        }
    }

    /**
     * 从缓存中读取精品推荐的内容
     */
    public List<CouponModel> readCachedCoupons() {
        // Returns null when nothing is cached or the JSON fails to parse, and at most five items
        // otherwise; the featured callback treats null and empty the same through showEmptyIfNone.
        List<CouponModel> list = null;
        String cache = PrefsUtils.getStringFromFile("coupon_cache", CHOICENESS_CACHE_KEY, "");
        if (!TextUtils.isEmpty(cache)) {
            try {
                list = AppGlobal.getGson().fromJson(cache, new TypeToken<List<CouponModel>>() {
                }.getType());
                if (null != list && list.size() > 5) {
                    list = list.subList(0, 5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 根据给定的列表数据得到一个列表对，这样listview中只有一半的数据
     */
    private List<Pair<CouponModel, CouponModel>> toPairs(List<CouponModel> dataList) {
        // Packs items two to a row: five items give rows (0,1), (2,3) and (4,null), so an odd
        // count leaves the last row's second slot null.
        List<Pair<CouponModel, CouponModel>> pairs = new ArrayList<Pair<CouponModel, CouponModel>>();
        int size = dataList.size();
        for (int i = 0; i < size; i += 2) {
            CouponModel coupon01 = dataList.get(i);
            CouponModel coupon02 = null;
            if (i + 1 < size) {
                coupon02 = dataList.get(i + 1);
            }
            Pair<CouponModel, CouponModel> couponPair = new Pair<CouponModel, CouponModel>(
                    coupon01, coupon02);
            pairs.add(couponPair);
        }
        return pairs;
    }

    /**
     * 点击切换关闭/打开手动找券
     */
    private void toggleCopyOpen() {
        // Flips "copy_open" (default true, as in refreshSwitchState) and then redraws all switches
        // from preferences.
        boolean isCopyOpen = PrefsUtils.getBoolean("copy_open", true);
        if (isCopyOpen) {
            // 切换到关闭状态
            PrefsUtils.put("copy_open", false);
        } else {
            // 切换到开启状态
            PrefsUtils.put("copy_open", true);
        }
        refreshSwitchState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.function_float_rl: // 浮窗开关
                // If overlay permission is already granted, a confirmation dialog comes first and
                // settings open only on OK; without permission, the settings page opens at once.
                // Both paths pass MainActivity.FLOAT_EXPLAIN_REQUEST_CODE.
                if (AppUtils.hasOverlayPermission(activity)) {
                    CommonDialog dialog = new CommonDialog(activity, R.style.dialog, "悬浮框关闭后，不能看到可获得的\n鼓励金信息，确认关闭吗？",
                            new CommonDialog.DialogButtonListener() {
                                @Override
                                public void onButtonClick(final Dialog dialog, boolean ok) {
                                    if (ok) {
                                        AppUtils.openOverlaySettingsForResult(v, activity, MainActivity.FLOAT_EXPLAIN_REQUEST_CODE);
                                    }
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    AppUtils.openOverlaySettingsForResult(v, activity, MainActivity.FLOAT_EXPLAIN_REQUEST_CODE);
                }
                break;
            case R.id.function_auto_rl: // 自帮找券开关
                toggleAutoFind(); // 自帮找券开关切换逻辑
                break;
            // Retries the featured strip from the first page.
            case R.id.fragment_second_error_tv: // 提示text
                // 精品推荐
                loadCoupons(FIRST_PAGE, 11);
                break;
            case R.id.function_main_setting_iv:
                Intent intent = new Intent(activity, FunctionSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.function_manual_rl: // 手动找券开关
                toggleCopyOpen();
                break;
            case R.id.function_manual_q_img: // 手动找券引导图
                Intent guideIntent = new Intent(activity, ManualGuideDialogActivity.class);
                guideIntent.putExtra("is_guide", false);
                startActivity(guideIntent);
                break;
            // Both the permission text and its surrounding area open the same permission screen.
            case R.id.function_open_permission_tv:
            case R.id.function_permission_ll:
                Intent permissionIntent = new Intent(activity, OpenPermissionActivity.class);
                startActivity(permissionIntent);
                break;
            case R.id.function_jump01: // 跳转淘宝优惠券
                // openTaobaoUrl returns false when the page was not opened, and that case shows a
                // tip anchored to the tapped view.
                boolean couponPageOpened = AppUtils.openTaobaoUrl(activity,
                        "https://s.click.taobao.com/66HRKZw");
                if (!couponPageOpened) {
                    TipUtil.show(v, "尚未安装手机淘宝");
                }
                break;
            case R.id.function_jump02: // 跳转精品特卖
                PanicBuyingActivity.start(activity);
                break;
            case R.id.function_jump03: // 跳转大额红包
                boolean redPacketPageOpened = AppUtils.openTaobaoUrl(activity,
                        "https://h5.m.taobao.com/lanlan/index.html");
                if (!redPacketPageOpened) {
                    TipUtil.show(v, "尚未安装手机淘宝");
                }
                break;
            case R.id.rebate_course_layout:
                openRebateCourse();
                break;
        }
    }

    /**
     * 打开返利教程页面
     */
    private void openRebateCourse() {
        Intent intent = new Intent(activity, RebateCourseActivity.class);
        startActivity(intent);
    }


    /**
     * 点击切换关闭/打开自动找券
     */
    public void toggleAutoFind() {
        // Decides the next auto-finding state from MAIN_AUTO_OPEN_KEY as refreshSwitchState last
        // derived it. Turning off clears both "xposed_open" and "access_open". Turning on tries
        // Xposed first when "xposed_first" is set, and if Xposed is not ready it clears
        // "xposed_first" and falls back to accessibility. Without the accessibility service the
        // popup is shown and no open flag is written here.
        boolean isEnableAccessService = AccessibilityUtils.isAccessibilityServiceEnabled(activity);
        boolean isNeedPause = false;
        boolean isAutoOpen = PrefsUtils.getBoolean(MAIN_AUTO_OPEN_KEY, false);
        boolean isXposedFirst = PrefsUtils.getBoolean("xposed_first", false);
        // 切换自动找券状态
        if (isAutoOpen) {
            PrefsUtils.put("xposed_open", false);
            PrefsUtils.put("access_open", false);
            // On API 24 and up the change is also pushed through updateConfig, together with the
            // stored "auto_open" flag, which defaults to true.
            if (isAboveAndroidM()) {
                updateConfig(false, PrefsUtils.getBoolean("auto_open", true));
            }
        } else {
            if (isXposedFirst) {
                boolean isEnable = isXposedReady();
                if (isEnable) {
                    PrefsUtils.put("xposed_open", true);
                    if (isAboveAndroidM()) {
                        updateConfig(true, PrefsUtils.getBoolean("auto_open", true));
                    }
                } else {
                    PrefsUtils.put("xposed_first", false);
                    if (!isEnableAccessService) {
                        // 自动找券功能特权弹窗, 需要开启无障碍服务
                        showAccessibilityPopup();
                    } else {
                        PrefsUtils.put("access_open", true);
                    }
                }
            } else {
                if (!isEnableAccessService) {
                    // Records that the popup is up, so the guide step is left to the popup's
                    // dismiss listener instead of advancing below.
                    isNeedPause = true;
                    // 自动找券功能特权弹窗, 需要开启无障碍服务
                    showAccessibilityPopup();
                } else {
                    PrefsUtils.put("access_open", true);
                }
            }
        }

        // Moves the float guide to its manual step unless the popup in the branch above is
        // pending.
        if (!isNeedPause && floatGuideHelper != null && floatGuideHelper.isShowing()) {
            floatGuideHelper.showManualStep();
        }

        // Re-derives MAIN_AUTO_OPEN_KEY and the header from the flags just written.
        refreshSwitchState();
    }

    /**
     * Sends the open state and auto-open flag for this package to ConfigUtil; the config passed
     * back to the receiver is ignored.
     */
    private void updateConfig(boolean isOpen, boolean isAutoOpen) {
        ConfigUtil.update(activity, activity.getPackageName(), isOpen, isAutoOpen, new InterfaceReceiver() {
            @Override
            protected void onCallBackConfig(Map<String, Boolean> config) {
            }
        });
    }

    /**
     * Each return to the screen re-reads permissions. The float state is refreshed first, after
     * 500 ms on some phones. Then "access_open" is cleared if the service is off, which undoes the
     * flag the popup button sets before the service is really enabled. Finally the switches and
     * the permission prompt are redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 部分机型延迟刷新悬浮框状态
        if (PhoneUtils.needsDelayedRefresh()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshFloatState();
                }
            }, 500);
        } else {
            refreshFloatState();
        }

        // 更新无障碍服务的配置
        boolean isEnable = AccessibilityUtils.isAccessibilityServiceEnabled(activity);
        if (!isEnable) {
            PrefsUtils.put("access_open", false);
        }

        // 更新开关状态
        refreshSwitchState();
        updatePermissionLayout();
    }

    /**
     * Checks the float switch unless overlay permission is missing and FLOAT_OPEN_FAIL_KEY is
     * false. While the popup is open, its button is restyled as opened once the service is on;
     * otherwise the button is left unchanged.
     */
    public void refreshFloatState() {
        boolean isAccessOpen = AccessibilityUtils.isAccessibilityServiceEnabled(activity);
        boolean isFloatOpen = AppUtils.hasOverlayPermission(activity);
        LogUtils.debug("isFloatOpen " + isFloatOpen + " KEY_FLOAT_OPEN_FAIL " + PrefsUtils.getBoolean(FLOAT_OPEN_FAIL_KEY, false)
                + " isAccessOpen " + isAccessOpen + " isFloatOpen " + isFloatOpen);
        if (floatSwitch != null) {
            if (!isFloatOpen && !PrefsUtils.getBoolean(FLOAT_OPEN_FAIL_KEY, false)) {
                floatSwitch.setChecked(false);
            } else {
                floatSwitch.setChecked(true);
            }
        }
        if (openAccessButton != null) {
            if (isAccessOpen) {
                openAccessButton.setBackgroundResource(R.drawable.btn_opened);
                openAccessButton.setText("已经开启");
                openAccessButton.setTextColor(getResources().getColor(R.color.text_color_b8b8b8));
            }
        }
    }

    /**
     * Shows a full-screen popup over the activity's decor view. openAccessButton is assigned
     * before refreshFloatState so the button starts in its opened style if the service is already
     * on. Dismissing the popup clears the button and advances the float guide if it is showing.
     */
    public void showAccessibilityPopup() {
        View v = LayoutInflater.from(activity).inflate(R.layout.auto_permission_setting_window, null, false);
        openAccessButton = (Button) v.findViewById(R.id.btn_open_access);
        refreshFloatState();
        openAccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens accessibility settings and shows a hint; the extra phrase is added only
                // where DeviceUtils.hasAccessibilitySubMenu() is true.
                AccessibilityUtils.goToAccessibilitySetting(activity);
                String model = "";
                if (DeviceUtils.hasAccessibilitySubMenu()) {
                    model = "在「无障碍」中";
                }
                Toast.makeText(activity.getApplicationContext(), "请" + model + "打开 「" + getString(R.string.app_name) + "」 辅助功能（无障碍）服务", Toast.LENGTH_LONG).show();

                // 无论结果如何，都记录为已开启无障碍
                PrefsUtils.put("access_open", true);
            }
        });
        final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 消失后重置变量 下次显示再初始化
                if (openAccessButton != null) {
                    openAccessButton = null;
                }
                if (floatGuideHelper != null && floatGuideHelper.isShowing()) {
                    floatGuideHelper.showManualStep();
                }
            }
        });
        // The "go" button dismisses the popup, which runs the dismiss listener above.
        v.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 初始化悬浮框引导
     */
    public void initFloatGuide() {
        // Replaces any earlier helper and passes it this fragment and the five layouts it works on.
        floatGuideHelper = new FloatGuideHelper(activity, this, floatLayout, autoLayout, manualLayout, manualGuideLayout, rebateCourseLayout);
        floatGuideHelper.show();
    }

    /**
     * Moves an existing float guide to its rebate step; does nothing before initFloatGuide has
     * run.
     */
    public void checkFloatGuide() {
        if (floatGuideHelper != null) {
            floatGuideHelper.showRebateStep();
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Marks the next feed response as a load-more, then requests the page held in page; the flag
     * has to be set first because hotCallback reads it.
     */
    @Override
    public void onLoadMore() {
        loadingMore = true;
        loadHotPromo(page);
    }

    public void scrollToTop() {
        listView.setSelection(0);
    }
}
