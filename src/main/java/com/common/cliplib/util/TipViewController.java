package com.common.cliplib.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.statistics.ClientStatAgent;
import com.common.cliplib.AbstractClip;
import com.common.cliplib.R;
import com.common.cliplib.activity.CouponActivity;
import com.common.cliplib.activity.HaveWelfareActivity;
import com.common.cliplib.activity.MiddleActivity;
import com.common.cliplib.network.data.CommissionConfig;
import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.network.data.RedCode;
import com.common.cliplib.network.http.CouponParams;
import com.common.cliplib.network.http.CouponResponse;
import com.common.cliplib.network.http.RedCodeParams;
import com.common.cliplib.network.http.RedCodeResponse;
import com.common.cliplib.network.http.SimpleCallback;

import java.util.List;

import org.xutils.ex.HttpException;
import org.xutils.x;

/**
 * Controls the floating ball: showing it, hiding it at the screen edge and dragging it, and the
 * coupon lookup that drives its icon and hint text. Views, the window manager and the message
 * handling exist only in float mode. In any other mode the handler is a plain main-thread handler
 * and the view methods must not be called.
 */
public class TipViewController implements View.OnTouchListener {
    public static String COMMIT_ORDER = "";
    private static final String TAG = "TipViewController";
    private static byte[] BYTES_URL;
    private static AbstractClip mClip;
    public static final String REQUEST_BASE = "https://item.taobao.com/item.htm?id=";
    public static final int DEFAULT_MIN_WIDTH_HIDE = 20;
    private static final int DEFAULT_MIN_LENGTH = 50;
    /**
     * Side length, in dp, of the fully shown ball. It is also the height of the strip left visible
     * when the ball is hidden at an edge.
     */
    private static int MIN_LENGTH = DEFAULT_MIN_LENGTH;
    private static int PADDING = DensityUtil2.dp2px(3);
    /**
     * These message codes are handled only by the handler built in float mode. In the other mode
     * they are received and ignored.
     */
    private static final int MOVE_TO_EDGE = 10010;
    private static final int HIDE_TO_EDGE = 10011;
    private static final int CouponTipFloatView = 10012;
    private static final int FavorFloatView = 10013;
    private Drawable mCouponDraw;
    private Drawable mNotCouponDraw;
    private Drawable mSearchOverDraw;
    private Drawable mFloatLeftDraw;
    private Drawable mFloatRightDraw;
    private Drawable mHideLeftDraw;
    private Drawable mHideRightDraw;
    private Drawable mTransDraw;
    private Drawable mLoadingDraw;
    private Drawable mFlickerDraw;
    private Drawable mFavorDraw;
    private TextView mLeftHintTv;
    private TextView mRightHintTv;
    private IconType mIconType;

    private static TipViewController mInstance;

    /**
     * Show the float view window.
     */
    private boolean isShowView;

    /**
     * Whether the float view is moving to the edge.
     */
    private boolean isMovingToEdge = false;
    private float mDensity = 0;
    private boolean isFloat = false;

    private volatile String mLatestPackage = "";
    private volatile String mLatestActivity = "";
    private Context mContext;
    private Handler mHandler;
    private String mContent;
    private String mId;
    /**
     * 是否是id请求
     */
    private boolean isIdRequest = false;
    private APP_TYPE appType = APP_TYPE.TB;
    /**
     * 从剪切板来的？
     */
    private boolean isFromClip = true;
    private Coupon mCoupon;
    private String lastItemId;
    private WindowManager mWindowManager;
    private RelativeLayout mFloatView;
    private WindowManager.LayoutParams mParams;
    private ImageView mFloatIcon;
    private ImageView mFloatLoading;
    private ImageView mFloatWaiting;
    /**
     * 开始下载的动画
     */
    private ObjectAnimator mLoadingAnim;
    /**
     * 点击的时候等待状态的动画
     */
    private AnimatorSet mWaitingAnim;

    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Display rotation when the position was last read. Rotations 0 and 2 use the "port" position
     * keys, and 1 and 3 use the "land" keys.
     */
    private int mRotation;
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * 20dp in pixels, set only in float mode. It is both the drag threshold and the distance that
     * counts as "at the edge".
     */
    private int mScaledTouchSlop;
    private ChangeOverCallback mCallback;
    private CommissionConfig mCommissionConfig;

    public void setComponent(String mLatestPackage, String mLatestActivity) {
        this.mLatestPackage = mLatestPackage;
        this.mLatestActivity = mLatestActivity;
    }

    public IconType getIconType() {
        return mIconType;
    }

    public enum APP_TYPE {
        TB, TM, TB_LITE;
    }

    /**
     * 根据当前的剪切板显示loading状态的悬浮窗
     */
    public enum LoadingType {
        /**
         * 默认显示
         */
        loading,
        /**
         * 获取比价数据，显示同步中
         */
        waiting
    }

    public enum IconType {
        /**
         * 默认值
         */
        coupon,
        /**
         * 非淘宝携带券链接的时候提示图标
         */
        not_coupon,
        /**
         * 获取下单携带券链接，搜索完成
         */
        search_over,
        /**
         * 自动隐藏的时候 左缩进
         */
        hide_left,
        /**
         * 自动隐藏的时候 右缩进
         */
        hide_right,
        /**
         * 透明状态
         */
        trans,
        /** 收藏领券 */
        favor
    }

    // 最大请求次数
    public static final int MAX_REQUEST = 7;

    /**
     * The first call builds the instance with the given clip. Later calls with a non-null clip
     * swap the shared clip and reload the endpoint bytes from it. A null clip leaves both as they
     * are.
     */
    public static TipViewController getInstance(AbstractClip clip) {
        if (mInstance == null) {
            mInstance = new TipViewController(clip, AppEnv.getContext());
        } else {
            if (clip != null) {
                mClip = clip;
                if (mClip != null) {
                    BYTES_URL = mClip.getBytesApiUrl();
                }
            }
        }
        return mInstance;
    }

    public void setCoupon(Coupon mCoupon) {
        this.mCoupon = mCoupon;
    }

    /**
     * Empty ids are ignored. lastItemId is the fallback item id when a server result comes back
     * without one.
     */
    public void setCouponItemId(String itemId) {
        if (!TextUtils.isEmpty(itemId)) {
            this.lastItemId = itemId;
            if (mCoupon == null) {
                mCoupon = new Coupon();
            }
            mCoupon.setItemId(itemId);
        }
    }

    /**
     * Shared by every instance because it is static; the last domain set wins.
     */
    public void setDomain(String domain) {
        COMMIT_ORDER = domain + "/Order/add";
    }

    /**
     * Reuses whichever clip was last stored, so the endpoint bytes are refreshed from it on every
     * call.
     */
    public static TipViewController getInstance() {
        return getInstance(mClip);
    }

    public void setClip2(AbstractClip clip) {
        mClip = clip;
        if (mClip != null) {
            BYTES_URL = mClip.getBytesApiUrl();
        }
    }

    private TipViewController(AbstractClip clip, Context context) {
        mClip = clip;
        if (mClip != null) {
            BYTES_URL = mClip.getBytesApiUrl();
        }
        mContext = context;
        // Outside float mode there is no window manager and no view, and initView is never called
        // here.
        if (!AppEnv.isFloatMode()) {
            mHandler = new Handler(Looper.getMainLooper());
        } else {
            mWindowManager = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Locks the instance so these steps do not interleave with the synchronized
                    // public methods that change mParams and the views.
                    synchronized (TipViewController.this) {
                        switch (msg.what) {
                            case MOVE_TO_EDGE:
                                // dist is either 0 (left edge) or the screen width (right edge),
                                // as computed in moveToEdge.
                                int dist = (int) msg.obj;
                                if (dist == 0) {
                                    // Moves 10dp per step. At density 3 that is 30 px, so sliding
                                    // from x=540 to 1080 takes 18 steps, about 180 ms at one step
                                    // per 10 ms.
                                    mParams.x -= 10 * mDensity;
                                    if (mParams.x < 0) {
                                        mParams.x = 0;
                                    }
                                } else {
                                    mParams.x += 10 * mDensity;
                                    // Clamping to exactly dist is what lets the x != dist test
                                    // below end the loop.
                                    if (mParams.x > dist) {
                                        mParams.x = dist;
                                    }
                                }
                                updateViewPosition(mParams.x, mParams.y);
                                if (mParams.x != dist) {
                                    mHandler.sendMessageDelayed(
                                            mHandler.obtainMessage(MOVE_TO_EDGE, dist), 10);
                                } else {
                                    isMovingToEdge = false;
                                    // These keys must match the ones read in
                                    // reuseSavedWindowManagerPosition and moveToEdge, including the
                                    // capital Y in the landscape key.
                                    if ((mRotation == 0 || mRotation == 2)) {
                                        FloatPositionStore.putInt(mContext,
                                                "float_view_port_x", mParams.x);
                                        FloatPositionStore.putInt(mContext,
                                                "float_view_port_y", mParams.y);
                                    } else {
                                        FloatPositionStore.putInt(mContext,
                                                "float_view_land_x", mParams.x);
                                        FloatPositionStore.putInt(mContext,
                                                "float_view_land_Y", mParams.y);
                                    }
                                }
                                break;
                            case HIDE_TO_EDGE:
                                isShowView = false;
                                // Hiding drops any request runnable that has not started yet.
                                // Retries already posted as separate runnables are not removed.
                                mHandler.removeCallbacks(requestRunnable);
                                cleanWaitingAnim();
                                mLeftHintTv.setVisibility(View.GONE);
                                mRightHintTv.setVisibility(View.GONE);
                                float x = mParams.x;
                                mFloatView.setOnTouchListener(TipViewController.this);
                                // The ball counts as at the left edge when x is within the slop
                                // and gravity is left|top. Every other position gets the
                                // right-hand hidden icon.
                                if (x <= mScaledTouchSlop
                                        && (mParams.gravity & (Gravity.LEFT | Gravity.TOP)) == (Gravity.LEFT | Gravity.TOP)) {
                                    if (mIconType != IconType.hide_left) {
                                        mFloatIcon.setImageDrawable(mHideLeftDraw);
                                        mIconType = IconType.hide_left;
                                    }
                                } else {
                                    if (mIconType != IconType.hide_right) {
                                        mFloatIcon.setImageDrawable(mHideRightDraw);
                                        mIconType = IconType.hide_right;
                                    }
                                }
                                // If the pref is off and the target app is not installed, the ball
                                // becomes transparent and stops reacting to touch and click.
                                if (!PrefStore.getBoolean("show_float_open", true)
                                        && !AppInstallChecker.isInstalled(mContext, AppEnv.getTargetPackage())) {
                                    if (mIconType != IconType.trans) {
                                        mFloatIcon.setImageDrawable(mTransDraw);
                                        mIconType = IconType.trans;
                                    }
                                    mFloatView.setOnTouchListener(null);
                                    mFloatView.setOnClickListener(null);
                                }
                                reuseHideViewSize();
                                break;
                            case CouponTipFloatView:
                                // obj is the boxed Float put in by showCouponTipFloatViewDelay.
                                showCouponTipFloatView(false, (float) msg.obj);
                                break;
                            case FavorFloatView:
                                showCouponTipFloatView(true, (float) msg.obj);
                                break;
                        }
                    }
                }
            };
            initView();
            mScaledTouchSlop = DensityUtil2.dp2px(20);
        }
    }

    private void initView() {
        // Every call inflates a new view and replaces all view fields. Any view reference taken
        // earlier then points to a detached layout.
        mFloatView = (RelativeLayout) View.inflate(mContext, R.layout.arc_float_icon, null);
        mFloatIcon = mFloatView.findViewById(R.id.float_image);
        mIconType = IconType.coupon;

        mFloatLoading = mFloatView.findViewById(R.id.float_loading);
        // 悬浮球的提示
        mLeftHintTv = mFloatView.findViewById(R.id.left_hint_tv);
        mRightHintTv = mFloatView.findViewById(R.id.right_hint_tv);

        mFloatWaiting = mFloatView.findViewById(R.id.float_waiting);

        mCouponDraw = mContext.getResources().getDrawable(R.drawable.tbquan);
        mNotCouponDraw = mContext.getResources().getDrawable(R.drawable.not_coupon);
        mSearchOverDraw = mContext.getResources().getDrawable(R.drawable.click_get_coupon_btn);
        mHideLeftDraw = mContext.getResources().getDrawable(R.drawable.floatview_hide_left);
        mHideRightDraw = mContext.getResources().getDrawable(R.drawable.floatview_hide_right);
        mFloatLeftDraw = mContext.getResources().getDrawable(R.drawable.float_price_left);
        mFloatRightDraw = mContext.getResources().getDrawable(R.drawable.float_price_right);
        mTransDraw = mContext.getResources().getDrawable(R.drawable.transparent);
        mFlickerDraw = mContext.getResources().getDrawable(R.drawable.click_get_coupon_flicker);
        mLoadingDraw = mContext.getResources().getDrawable(R.drawable.float_loading_bg);
        mFavorDraw = mContext.getResources().getDrawable(R.drawable.favor);
    }

    public void loadingChange(String content) {
        loadingChange(content, APP_TYPE.TB, false);
    }

    /**
     * 在会显示悬浮窗的页面调用
     *
     * @param idOrContent 商品或券id，也可以是券url
     * @param appType 跳转的app
     * @param isFromClip 是否从剪切板过来
     */
    public void loadingChange(String idOrContent, APP_TYPE appType, boolean isFromClip) {
        // isFromClip is stored even when parsing is disabled and the method returns early.
        this.isFromClip = isFromClip;
        this.mCallback = null;
        if (!ClipParseUtil.isEnabled()) {
            return;
        }
        this.appType = appType;
        // Item links go down the id path and are sent as a full item URL. Any other text has its
        // coupon extracted and sent instead.
        if (ClipParseUtil.isItemLink(idOrContent)) {
            isIdRequest = true;
            ClientStatAgent.setMember("Accesslib");
            ClientStatAgent.onEvent(AppEnv.getContext(), "tb_url_request", idOrContent);
            mId = idOrContent;
        } else {
            isIdRequest = false;
            ClientStatAgent.setMember("ClipSDK");
            ClientStatAgent.onEvent(AppEnv.getContext(), "tb_text_request", idOrContent);
            this.mContent = idOrContent;
            ClipLog.info(TAG,"mContent : " + mContent);
        }
        // Only the most recent content is requested. A run still pending for earlier content is
        // dropped.
        mHandler.removeCallbacks(requestRunnable);
        if (!AppEnv.isFloatMode()) {
            mHandler.post(requestRunnable);
        } else {
            // An attached ball is detached first, so the loading state starts on a freshly added
            // view.
            if (isFloat) {
                removeView();
            }
            mHandler.post(requestRunnable);
            // The loading ball falls back to the edge after 20 s if no result changes its state
            // before then.
            showFloatView(false, 20000);
            cleanWaitingAnim();
            showFloatLoadingAnim();
        }
    }

    /**
     * 在会显示悬浮窗的页面调用
     *
     * @param idOrContent 商品或券id，也可以是券url
     * @param isFromClip 是否从剪切板过来
     * @param callback 结果回调
     */
    public void loadingChangeForApp(String idOrContent, boolean smartForward, boolean isFromClip,
                                    ChangeOverCallback callback) {
        this.mCallback = callback;
        this.isFromClip = isFromClip;
        if (!ClipParseUtil.isEnabled()) {
            return;
        }
        // There is no appType parameter here, so this keeps the field's previous value.
        this.appType = appType;
        if (ClipParseUtil.isItemLink(idOrContent)) {
            isIdRequest = true;
            ClientStatAgent.setMember("Accesslib");
            ClientStatAgent.onEvent(AppEnv.getContext(), "tb_url_request", idOrContent);
            mId = idOrContent;
        } else {
            isIdRequest = false;
            ClientStatAgent.setMember("ClipSDK");
            ClientStatAgent.onEvent(AppEnv.getContext(), "tb_text_request", idOrContent);
            this.mContent = idOrContent;
            ClipLog.info(TAG,"mContent : " + mContent);
        }
        mHandler.removeCallbacks(requestRunnableForApp);
        if (!AppEnv.isFloatMode()) {
            mHandler.post(requestRunnableForApp);
        } else {
            mHandler.post(requestRunnableForApp);
        }
    }

    private Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            // Every new lookup resets the attempt budget to MAX_REQUEST.
            mCount = MAX_REQUEST;
            if (isIdRequest) {
                request(mId);
            } else {
                String oldCoupon = ClipParseUtil.extractCoupon(mContent);
                // When no coupon can be extracted, nothing is requested and the loading ball stays
                // until its scheduled hide.
                if (!TextUtils.isEmpty(oldCoupon)) {
                    request(oldCoupon);
                }
            }
        }
    };
    private Runnable requestRunnableForApp = new Runnable() {
        @Override
        public void run() {
            mCount = MAX_REQUEST;
            if (isIdRequest) {
                requestForApp(mId);
            } else {
                String oldCoupon = ClipParseUtil.extractCoupon(mContent);
                if (!TextUtils.isEmpty(oldCoupon)) {
                    requestForApp(oldCoupon);
                }
            }
        }
    };

    /**
     * 移除悬浮球
     */
    public synchronized void removeView() {
        // Does nothing outside float mode, where no window exists.
        if (!AppEnv.isFloatMode()) {
            return;
        }
        if (mWindowManager != null) {
            try {
                // moveToEdge only posts work. Its steps run after the view is detached here; their
                // layout updates fail silently, but the final position is still stored.
                moveToEdge();
                mHandler.removeMessages(HIDE_TO_EDGE);
                mHandler.removeCallbacks(removeViewToHideRunnable);
                // Throws when the view is not attached. The exception is swallowed and isFloat
                // keeps its value.
                mWindowManager.removeView(mFloatView);
                isFloat = false;
            } catch (Exception e) {
            }
        }
    }

    public boolean isFloat() {
        return isFloat;
    }

    public boolean isShowView() {
        return isShowView;
    }

    /**
     * 显示悬浮球，屏幕方向变化时移到边缘
     */
    public synchronized void showView() {
        isShowView = true;
        showFloatView(false, 4000);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TipViewController.this) {
                    if (mFloatView != null) {
                        mFloatView.setVisibility(View.VISIBLE);
                        // If the display rotated since the position was read, the ball is
                        // re-snapped using the position stored for the new orientation.
                        if (mRotation != mWindowManager.getDefaultDisplay().getRotation()) {
                            moveToEdge();
                        }
                    }
                }
            }
        });
    }

    public synchronized void showHideFloatView() {
        ClipLog.info("showHideFloatView");
        // The first call creates the params with wrap-content size. The posted add below resizes
        // them to the ball size.
        if (mParams == null) {
            reuseSavedWindowManagerPosition();
        }
        if (!isFloat) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (TipViewController.this) {
                        reuseSavedWindowManagerPosition(DensityUtil2.dp2px(MIN_LENGTH),
                                DensityUtil2.dp2px(MIN_LENGTH));
                        try {
                            initView();
                            mFloatView.setVisibility(View.VISIBLE);
                            mFloatView.setOnTouchListener(TipViewController.this);
                            mFloatView.setOnClickListener(null);
                            mWindowManager.addView(mFloatView, mParams);
                            isFloat = true;
                        } catch (Throwable e) {
                            ClipLog.error(TAG, "floatImage e = " + e);
                        }
                    }
                }
            });
        }
        // Sent after the add runnable on the same handler, so it is handled after the view is
        // added.
        mHandler.sendEmptyMessage(HIDE_TO_EDGE);
    }

    public synchronized void showTransFloatView() {
        if (!isFloat) {
            return;
        }
        mHandler.removeCallbacks(removeViewToHideRunnable);
        mHandler.removeMessages(HIDE_TO_EDGE);
        if (mIconType != IconType.trans) {
            mFloatIcon.setImageDrawable(mTransDraw);
            mIconType = IconType.trans;
        }
        cleanWaitingAnim();
        mFloatView.setOnTouchListener(null);
        mFloatView.setOnClickListener(null);
        reuseHideViewSize();
    }

    /**
     * 显示整个悬浮球
     *
     * @param showHint
     * @param delayTime 隐藏提示时间
     */
    public synchronized void showFloatView(boolean showHint, long delayTime) {
        // Shared pattern with showHideFloatView: add the view asynchronously if absent, then queue
        // the entry animation and icon changes behind it.
        if (mParams == null) {
            reuseSavedWindowManagerPosition();
        }
        if (!isFloat) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (TipViewController.this) {
                        reuseSavedWindowManagerPosition(DensityUtil2.dp2px(MIN_LENGTH),
                                DensityUtil2.dp2px(MIN_LENGTH));
                        ClipLog.info(TAG, "floatImage");
                        try {
                            initView();
                            mFloatView.setVisibility(View.VISIBLE);
                            mFloatView.setOnTouchListener(TipViewController.this);
                            mFloatView.setOnClickListener(null);
                            mWindowManager.addView(mFloatView, mParams);
                            isFloat = true;
                        } catch (Throwable e) {
                            ClipLog.error(TAG, "floatImage e = " + e);
                        }
                    }
                }
            });
        }
        // Posted after the add runnable, so the animation targets the view that was just attached.
        floatViewAnim();
        if (showHint) {
            showFloatIconWithHint(delayTime);
        } else {
            showFloatIcon(delayTime);
        }
    }

    /** 延时显示无券或收藏领券浮层 */
    public synchronized void showCouponTipFloatViewDelay(boolean isFavor, long time, float commission) {
        // The float travels as msg.obj and is unboxed by the handler. time is in milliseconds.
        ClipLog.info("showCouponTipFloatViewDelay " + commission);
        if (isFavor ) {
            Message msg = new Message();
            msg.what = FavorFloatView;
            msg.obj = commission;
            mHandler.sendMessageDelayed(msg,time);
        } else {
            Message msg = new Message();
            msg.what = CouponTipFloatView;
            msg.obj = commission;
            mHandler.sendMessageDelayed(msg,time);
        }

    }
    /** 显示无券或收藏领券浮层 */
    public synchronized void showCouponTipFloatView(boolean isFavor ,float commission) {
        if (mParams == null) {
            reuseSavedWindowManagerPosition();
        }
        if (!isFloat) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (TipViewController.this) {
                        reuseSavedWindowManagerPosition(DensityUtil2.dp2px(MIN_LENGTH),
                                DensityUtil2.dp2px(MIN_LENGTH));
                        ClipLog.info(TAG, "floatImage");
                        try {
                            initView();
                            // Only a newly added view gets its icon set here. An already attached
                            // view gets it from showFavorCoupon or showNotCoupon below.
                            if (isFavor) {
                                mFloatIcon.setImageDrawable(mFavorDraw);
                                mIconType = IconType.favor;
                            } else {
                                mFloatIcon.setImageDrawable(mNotCouponDraw);
                                mIconType = IconType.not_coupon;
                            }
                            mFloatView.setVisibility(View.VISIBLE);
                            mFloatView.setOnTouchListener(TipViewController.this);
                            mFloatView.setOnClickListener(null);
                            mWindowManager.addView(mFloatView, mParams);
                            isFloat = true;
                            floatViewAnim();
                        } catch (Throwable e) {
                            ClipLog.error(TAG, "floatImage e = " + e);
                        }
                    }
                }
            });
        }
        if (isFavor) {
            showFavorCoupon(commission);
        } else {
            showNotCoupon(commission);
        }

    }

    /**
     * Layout updates are posted because callers may run off the main thread. A failure, such as
     * the view not being attached, is logged and ignored.
     */
    private void updateFloatView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ClipLog.info(TAG, " updateFloatView");
                try {
                    mWindowManager.updateViewLayout(mFloatView, mParams);
                } catch (Throwable e) {
                    ClipLog.error(TAG, "updateFloatView e=" + e);
                }
            }
        });
    }

    private void showFloatIcon(final long delayTime) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Drops any pending hide so the new delay replaces it instead of running alongside
                // it.
                mHandler.removeMessages(HIDE_TO_EDGE);
                if (mIconType != IconType.coupon) {
                    mFloatIcon.setImageDrawable(mCouponDraw);
                    mIconType = IconType.coupon;
                }
                ClipLog.info("showFloatIcon");
                reuseShowedViewSize();
                mHandler.sendEmptyMessageDelayed(HIDE_TO_EDGE, delayTime);
            }
        });

    }

    private void reuseSavedWindowManagerPosition() {
        reuseSavedWindowManagerPosition(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only the first call builds mParams: position, window type and density. Later calls only
     * change width and height and keep position and flags.
     */
    private void reuseSavedWindowManagerPosition(int width, int height) {
        int type = WindowManager.LayoutParams.TYPE_PHONE;
        ClipLog.info("tip reuseSavedWindowManagerPosition mparams " + mParams);
        if (mParams == null) {
            DisplayMetrics m = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(m);
            mDensity = m.density;
            // TYPE_TOAST is used on API 19 to 23 when overlay permission is absent, or always
            // below API 23 in that range. Every other case uses TYPE_PHONE.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Settings.canDrawOverlays(mContext))
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            int x;
            int y;
            mRotation = mWindowManager.getDefaultDisplay().getRotation();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                mWindowManager.getDefaultDisplay().getSize(size);
                mScreenWidth = size.x;
                mScreenHeight = size.y;
            } else {
                mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
                mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
            }
            // With nothing stored, the ball starts at the right edge, a third of the way down. On
            // a 1080x1920 screen that is x=1080, y=640.
            if (mRotation == 0 || mRotation == 2) {
                x = FloatPositionStore
                        .getInt(mContext, "float_view_port_x", mScreenWidth);
                y = FloatPositionStore.getInt(mContext, "float_view_port_y",
                        mScreenHeight / 3);
            } else {
                x = FloatPositionStore
                        .getInt(mContext, "float_view_land_x", mScreenWidth);
                y = FloatPositionStore.getInt(mContext, "float_view_land_Y",
                        mScreenHeight / 3);
            }
            mParams = new WindowManager.LayoutParams(width, height,
                    type,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            mParams.gravity = Gravity.LEFT | Gravity.TOP;
            mParams.x = x;
            mParams.y = y;

        } else {
            mParams.width = width;
            mParams.height = height;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While snapping to an edge, every touch is consumed, so a drag cannot fight the
        // animation.
        if (isMovingToEdge) {
            return true;
        } else {
            float rx = event.getRawX();
            float ry = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchStartX = rx;
                    mTouchStartY = ry;

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Nothing moves until the finger has travelled more than the slop on either
                    // axis.
                    if (Math.abs(rx - mTouchStartX) > mScaledTouchSlop
                            || Math.abs(ry - mTouchStartY) > mScaledTouchSlop) {
                        // At the left edge and dragging left, or (next branch) at the right edge
                        // and dragging right, the ball tucks in. Otherwise it is shown in full for
                        // 4 s.
                        if (mParams.x <= mScaledTouchSlop
                                && rx <= mTouchStartX) {
                            mHandler.sendEmptyMessage(HIDE_TO_EDGE);
                        } else if (mScreenWidth - mParams.x - DensityUtil2.dp2px(MIN_LENGTH) <= mScaledTouchSlop
                                && rx >= mTouchStartX) {
                            mHandler.sendEmptyMessage(HIDE_TO_EDGE);
                        } else {
                            showFloatIcon(4000);
                        }
                        // Centres the ball horizontally on the finger, with its bottom at the
                        // finger.
                        updateViewPosition(rx - mFloatView.getWidth() / 2,
                                ry - mFloatView.getHeight());

                    }
                    // 手指移动的时候隐藏提示
                    mLeftHintTv.setVisibility(View.GONE);
                    mRightHintTv.setVisibility(View.GONE);
                    break;

                case MotionEvent.ACTION_UP:

                    updateViewPosition(rx - mFloatView.getWidth() / 2, ry
                            - mFloatView.getHeight());
                    // The drop point is stored first because moveToEdge starts from the stored
                    // position, not from mParams.
                    mTouchStartX = mTouchStartY = 0;
                    if ((mRotation == 0 || mRotation == 2)) {
                        FloatPositionStore.putInt(mContext, "float_view_port_x",
                                mParams.x);
                        FloatPositionStore.putInt(mContext, "float_view_port_y",
                                mParams.y);
                    } else {
                        FloatPositionStore.putInt(mContext, "float_view_land_x",
                                mParams.x);
                        FloatPositionStore.putInt(mContext, "float_view_land_Y",
                                mParams.y);
                    }

                    moveToEdge();
                    break;
            }
            return true;
        }
    }

    /**
     * Coordinates are cut to whole pixels and clamped at 0. There is no upper clamp here.
     */
    private synchronized void updateViewPosition(float x, float y) {
        mParams.x = (int) x;
        mParams.y = (int) y;
        if (mParams.x < 0) {
            mParams.x = 0;
        }
        if (mParams.y < 0) {
            mParams.y = 0;
        }
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        try {
            mWindowManager.updateViewLayout(mFloatView, mParams);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Reads the stored position, not the current one. Callers must store the position before
     * calling this.
     */
    public void moveToEdge() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                isMovingToEdge = true;
                mRotation = mWindowManager.getDefaultDisplay().getRotation();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    Point size = new Point();
                    mWindowManager.getDefaultDisplay().getSize(size);
                    mScreenWidth = size.x;
                    mScreenHeight = size.y;
                } else {
                    mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
                    mScreenHeight = mWindowManager.getDefaultDisplay()
                            .getHeight();
                }
                int x;
                int y;
                if (mRotation == 0 || mRotation == 2) {
                    x = FloatPositionStore.getInt(
                            mContext, "float_view_port_x", mScreenWidth);
                    y = FloatPositionStore.getInt(mContext,
                            "float_view_port_y", mScreenHeight / 3);
                } else {
                    x = FloatPositionStore.getInt(mContext,
                            "float_view_land_x", mScreenWidth);
                    y = FloatPositionStore.getInt(
                            mContext, "float_view_land_Y", mScreenHeight / 3);
                }
                if (mParams == null) {
                    reuseSavedWindowManagerPosition();
                }
                mParams.x = x;
                mParams.y = y;
                // Snaps to whichever half the ball is in. On a 1080 wide screen, x=600 goes to
                // 1080 and x=540 goes to 0.
                final int dist = (mParams.x > (mScreenWidth / 2)) ? mScreenWidth : 0;
                mHandler.sendMessage(mHandler.obtainMessage(MOVE_TO_EDGE, dist));
            }
        });
    }

    /**
     * One attempt per call, drawing on mCount. With the budget of 7, a "fail"/"waiting" reply
     * stops after 6 attempts, when mCount has reached 1. Network errors retry until all 7 are
     * used.
     */
    private void request(final String oldCoupon) {
        if (mCount <= 0) {
            return;
        }
        mCount--;
        if (mClip != null) {
            ClipLog.info("couponUrl " + new String(BYTES_URL) );
            CouponParams params;
            params = new CouponParams(new String(BYTES_URL), mClip
                    .getPubKey());
            if (isIdRequest) {
                params.setUrl(REQUEST_BASE + oldCoupon);
                ChannelUtil.addChannel(params, 2);
                // On the id path the item id is recorded before the reply, so it survives a failed
                // lookup.
                mCoupon=new Coupon();
                mCoupon.setItemId(oldCoupon);
            } else {
                params.setCoupon(oldCoupon);
                ChannelUtil.addChannel(params, 1);
            }

            x.http().post(params, new SimpleCallback<CouponResponse>() {
                @Override
                public void onSuccess(final CouponResponse couponResult) {
                    ClipLog.info("couponResult json " + AppEnv.getGson().toJson(couponResult));
                    // Success needs both a true state and the message "ok". Anything else goes to
                    // the retry branch.
                    if (couponResult != null && couponResult.isState() && ("ok".equals(couponResult.getMsg()))) {
                        getCodeIfNeed();
                        final Coupon result = couponResult.getData();
                        // On the id path the requested id overrides whatever item id the server
                        // returned.
                        if (isIdRequest)
                            result.setItemId(oldCoupon);
                        mCoupon = result;
                        if (TextUtils.isEmpty(result.getItemId())) {
                            mCoupon.setItemId(lastItemId);
                        }
                        final String newCoupon = result.getNewcoupon();
                        final String newUrl = result.getLongurl();
                        // The rewritten text is used only outside float mode, where it goes to the
                        // clipboard.
                        String content = ClipParseUtil.replaceCoupon(mContent,
                                newCoupon);
                        ClipLog.info(TAG,"id : "+oldCoupon+"; new url : " + newUrl +" ; short url : "+ result.getNewurl());
                        if (isIdRequest) {
                            ClientStatAgent.setMember("Accesslib");
                            String description = "(ns:" + result.getNewurl() + ")(o:" + oldCoupon + ")c:" + mCount + ",t:" + result.getTitle();
                            ClientStatAgent.onEvent(mContext, "tb_url_request_succeed", description);
                        } else {
                            ClientStatAgent.setMember("ClipSDK");
                            ClientStatAgent.onEvent(mContext, "tb_text_request_succeed", "(new : " + newCoupon + ")" + result.getTitle());
                            ClipLog.info(TAG,"oldCoupon : "+oldCoupon+"; newCoupon : "+newCoupon);
                        }
                        if (AppEnv.isFloatMode()) {
                            if (isIdRequest) {
                                // A callback takes id results unless the app type is TB_LITE.
                                // Otherwise clipboard content goes through dealClipUrl, and other
                                // content opens directly.
                                if (mCallback != null && appType != APP_TYPE.TB_LITE) {
                                    mCallback.onSuccess(result, isFromClip);
                                } else {
                                    if (isFromClip) {
                                        dealClipUrl(result);
                                    } else {
                                        ClipLog.info("doforwork " + mCoupon.getCommission());
                                        doWorkForUrl(result.getLongurl(), appType, result.getCommission());
                                    }
                                }
                            } else {
                                dealClipUrl(result);
                            }
                        } else {
                            setToClipboard(content);
                        }
                    } else {
                        String msg = " entity is null";
                        if (couponResult != null) {
                            msg = "retry , state : " + couponResult.isState() + "; msg :" + couponResult.getMsg();
                        }
                        if (isIdRequest) {
                            ClientStatAgent.setMember("Accesslib");
                            ClientStatAgent.onEvent(mContext, "tb_url_request_fail", "(old : " + oldCoupon + ")" + msg);
                        } else {
                            ClientStatAgent.setMember("ClipSDK");
                            ClientStatAgent.onEvent(mContext, "tb_text_request_fail", "(old : " + oldCoupon + ")" + msg);
                        }
                        ClipLog.info(TAG,"(old : "+oldCoupon+") count :"+ mCount+" "+msg);
                        // Retries on no body (while budget remains), "fail" or "waiting". Any
                        // other non-ok message is final and shows the no-coupon state at once.
                        if (couponResult == null ? mCount > 0
                                : ("fail".equals(couponResult.getMsg())
                                || "waiting".equals(couponResult.getMsg()))) {
                            if (mCount <= 1) {
                                getCodeIfNeed();
                                showNotCoupon(0);
                            } else {
                                retryRequest(oldCoupon);
                            }
                        } else {
                            if (AppEnv.isFloatMode()) {
                                // The no-coupon state is shown only if the ball is still attached.
                                if (!isFloat) {
                                    return;
                                }
                                ClipLog.info("not coupon");
                                if (isIdRequest) {
                                    if (mCallback != null) {
                                        mCallback.onSuccess(null, isFromClip);
                                    } else {
                                        getCodeIfNeed();
                                        showNotCoupon(0f);
                                    }
                                } else {
                                    getCodeIfNeed();
                                    showNotCoupon(0f);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    String errorMsg = "request couponFail ";
                    if (throwable != null) {
                        errorMsg += (throwable.getMessage());
                    }
                    if (isIdRequest) {
                        ClientStatAgent.setMember("Accesslib");
                        ClientStatAgent.onEvent(mContext, "tb_url_request_fail", "(old : " + oldCoupon + ") ; error msg : " + errorMsg);
                    } else {
                        ClientStatAgent.setMember("ClipSDK");
                        ClientStatAgent.onEvent(mContext, "tb_text_request_fail", "(old : " + oldCoupon + ") ; error msg : " + errorMsg);
                    }
                    ClipLog.info(TAG, errorMsg);

                    // When the budget is used up, the no-coupon state (or a null callback result)
                    // is shown. A retry is still posted below, but request returns at once.
                    if (mCount <= 0) {
                        if (isIdRequest) {
                            if (mCallback != null) {
                                mCallback.onSuccess(null, isFromClip);
                            } else {
                                showNotCoupon(0f);
                            }
                        } else {
                            showNotCoupon(0f);
                        }
                    }
                    // Switches the shared endpoint to the backup bytes. It stays switched for
                    // later lookups until a clip is set again.
                    if (throwable instanceof HttpException) { // 网络错误
                        if (mClip != null) {
                            BYTES_URL = mClip.getBackUpBytes();
                        }
                        HttpException httpEx = (HttpException) throwable;
                        int responseCode = httpEx.getCode();
                        String responseMsg = httpEx.getMessage();
                        String errorResult = httpEx.getResult();
                        ClipLog.info("http error : resp code : " + responseCode + " ; msg : " + responseMsg + " ; result : " + errorResult);
                    } else { // 其他错误
                        ClipLog.info("other error");
                    }
                    retryRequest(oldCoupon);
                }
            });

        }
    }

    /**
     * Same attempt budget as request, but results go only to mCallback and no ball state is
     * changed.
     */
    public void requestForApp(final String oldCoupon) {
        if (mCount <= 0) {
            return;
        }
        mCount--;
        if (mClip != null) {
            CouponParams params;
            params = new CouponParams(new String(BYTES_URL), mClip.getPubKey());
            if (isIdRequest) {
                params.setUrl(REQUEST_BASE + oldCoupon);
                ChannelUtil.addChannel(params, 2);
                mCoupon=new Coupon();
                mCoupon.setItemId(oldCoupon);
            } else {
                params.setCoupon(oldCoupon);
                ChannelUtil.addChannel(params, 1);
            }

            x.http().post(params, new SimpleCallback<CouponResponse>() {
                @Override
                public void onSuccess(final CouponResponse couponResult) {
                    if (couponResult != null && couponResult.isState() && ("ok".equals(couponResult.getMsg()))) {
                        final Coupon result = couponResult.getData();
                        if (isIdRequest)
                            result.setItemId(oldCoupon);
                        mCoupon = result;
                        if (TextUtils.isEmpty(result.getItemId())) {
                            mCoupon.setItemId(lastItemId);
                        }
                        final String newUrl = result.getLongurl();
                        ClipLog.info(TAG,"id : "+oldCoupon+"; new url : " + newUrl +" ; short url : "+ result.getNewurl());
                        if (mCallback != null) {
                            mCallback.onSuccess(result, isFromClip);
                        }
                    } else {
                        String msg = " entity is null";
                        if (couponResult != null) {
                            msg = "retry , state : " + couponResult.isState() + "; msg :" + couponResult.getMsg();
                        }
                        ClipLog.info(TAG,"(old : "+oldCoupon+") count :"+ mCount+" "+msg);
                        // Only "fail", "waiting" or no body lead to a retry. Other non-ok
                        // messages end the lookup with a null result.
                        if (couponResult == null ? mCount > 0
                                : ("fail".equals(couponResult.getMsg())
                                || "waiting".equals(couponResult.getMsg()))) {
                            if (mCount <= 1) {
                                if (mCallback != null) {
                                    mCallback.onSuccess(null, isFromClip);
                                }
                            } else {
                                retryRequestForApp(oldCoupon);
                            }
                        } else if (mCallback != null) {
                            mCallback.onSuccess(null, isFromClip);
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    String errorMsg = "request couponFail ";
                    if (throwable != null) {
                        errorMsg += (throwable.getMessage());
                    }
                    ClipLog.info(TAG, errorMsg);

                    // When the budget runs out, a null result is reported only on the id path.
                    if (mCount <= 0) {
                        if (isIdRequest) {
                            if (mCallback != null) {
                                mCallback.onSuccess(null, isFromClip);
                            }
                        }
                    }
                    if (throwable instanceof HttpException) { // 网络错误
                        if (mClip != null) {
                            BYTES_URL = mClip.getBackUpBytes();
                        }
                        HttpException httpEx = (HttpException) throwable;
                        int responseCode = httpEx.getCode();
                        String responseMsg = httpEx.getMessage();
                        String errorResult = httpEx.getResult();
                        ClipLog.info("http error : resp code : " + responseCode + " ; msg : " + responseMsg + " ; result : " + errorResult);
                    } else { // 其他错误
                        ClipLog.info("other error");
                    }
                    retryRequestForApp(oldCoupon);
                }
            });

        }
    }

    private void retryRequestForApp(final String oldCoupon) {
        // Retries are spaced one second apart on the main handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestForApp(oldCoupon);
            }
        }, 1000);
    }

    private void retryRequest(final String oldCoupon) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                request(oldCoupon);
            }
        }, 1000);
    }

    /**
     * 显示绕圈圈的加载动画
     */
    public synchronized void showFloatLoadingAnim() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TipViewController.this) {
                    if (mFloatView != null) {
                        cleanWaitingAnim();
                        mFloatLoading.setVisibility(View.VISIBLE);
                        mFloatLoading.clearAnimation();
                        // One full turn every 500 ms, repeating until cleanWaitingAnim cancels it.
                        mLoadingAnim = ObjectAnimator.ofFloat(
                                mFloatLoading, "rotation", 0f, 360f)
                                .setDuration(500);
                        mLoadingAnim.setRepeatCount(ObjectAnimator.INFINITE);
                        mLoadingAnim.start();
                    }
                }
            }
        });
    }

    /**
     * 显示没有优惠券时的悬浮球提示样式
     */
    public synchronized void showNotCoupon(float commission) {
        // Does nothing outside float mode, where no ball exists to show it on.
        if (!AppEnv.isFloatMode()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeMessages(HIDE_TO_EDGE);
                float goldValue = getEncourageGold(commission);
                if (mIconType != IconType.not_coupon) {
                    mFloatIcon.setImageDrawable(mNotCouponDraw);
                    mIconType = IconType.not_coupon;
                }
                addHintView(false, goldValue);
                cleanWaitingAnim();
                // 有佣金时提示7秒，否则4秒
                if (commission>0) {
                    mHandler.sendEmptyMessageDelayed(HIDE_TO_EDGE, 7000);
                }else {
                    mHandler.sendEmptyMessageDelayed(HIDE_TO_EDGE, 4000);
                }
            }
        });
    }

    /**
     * 展示收藏领券的悬浮球提示样式
     */
    public synchronized void showFavorCoupon(float commission) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeMessages(HIDE_TO_EDGE);
                float goldValue = getEncourageGold(commission);
                if (mIconType != IconType.favor) {
                    mFloatIcon.setImageDrawable(mFavorDraw);
                    mIconType = IconType.favor;
                }
                addHintView(false, goldValue);
                cleanWaitingAnim();
                // 有佣金时提示7秒，否则4秒
                if (commission>0) {
                    mHandler.sendEmptyMessageDelayed(HIDE_TO_EDGE, 7000);
                }else {
                    mHandler.sendEmptyMessageDelayed(HIDE_TO_EDGE, 4000);
                }
            }
        });
    }

    /**
     * The hint goes on the side away from the edge: at the left edge it shows on the right,
     * otherwise on the left. gold above 0 shows the amount text.
     */
    public void addHintView(boolean isWaiting,float gold) {
        boolean isLeft;
        android.widget.RelativeLayout.LayoutParams params;
        if (mParams.x <= mScaledTouchSlop
                && (mParams.gravity & (Gravity.LEFT | Gravity.TOP)) == (Gravity.LEFT | Gravity.TOP)) {
            mRightHintTv.setVisibility(View.VISIBLE);
            mLeftHintTv.setVisibility(View.GONE);
            params = (android.widget.RelativeLayout.LayoutParams) mRightHintTv
                    .getLayoutParams();
            isLeft = false;
            if (isWaiting) {
                mRightHintTv.setText("正在同步订单数据");
            } else {
                if (gold > 0) {
                    // The amount is the float's default string form, for example 1.5f gives "1.5".
                    String amount = gold + "";
                    String text = "购买该商品后预估可得￥"+ amount +"元鼓励金\n付款后点击订单编号栏「复制」按钮，同步订单";
                    TextAppearanceSpan span_tv = new TextAppearanceSpan(mContext, R.style.tv);
                    // Colours only the yen sign and styles the amount. The amount is found by its
                    // first occurrence, which follows the sign because the prefix has no digits.
                    final int indexLeft = text.indexOf("￥");
                    int indexLeftLength = indexLeft + 1;
                    final int indexRight = text.indexOf(amount);
                    int indexRightLength = indexRight+amount.length();
                    SpannableString sp = new SpannableString(text);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_ffe19f));
                    sp.setSpan(colorSpan, indexLeft, indexLeftLength,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    sp.setSpan(span_tv,indexRight,indexRightLength,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mRightHintTv.setText(sp);
                } else {
                    mRightHintTv.setText("购买该商品可获得推广联盟的随机鼓励金");
                }
            }
        } else {
            mRightHintTv.setVisibility(View.GONE);
            mLeftHintTv.setVisibility(View.VISIBLE);
            params = (android.widget.RelativeLayout.LayoutParams) mLeftHintTv
                    .getLayoutParams();
            isLeft = true;
            if (isWaiting) {
                mLeftHintTv.setText("正在同步订单数据");
            } else {
                if (gold>0) {
                    String amount = gold + "";
                    String text = "购买该商品后预估可得￥"+ amount +"元鼓励金\n付款后点击订单编号栏「复制」按钮，同步订单";
                    TextAppearanceSpan span_tv = new TextAppearanceSpan(mContext, R.style.tv);
                    final int indexLeft = text.indexOf("￥");
                    int indexLeftLength = indexLeft + 1;
                    final int indexRight = text.indexOf(amount);
                    int indexRightLength = indexRight+amount.length();
                    SpannableString sp = new SpannableString(text);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_ffe19f));
                    sp.setSpan(colorSpan, indexLeft, indexLeftLength,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    sp.setSpan(span_tv,indexRight,indexRightLength,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mLeftHintTv.setText(sp);
                } else {
                    mLeftHintTv.setText("购买该商品可获得推广联盟的随机鼓励金");
                }
            }
        }
        // The passed params are not applied; only the waiting flag, the side and whether an amount
        // is shown are used.
        reuseShowedViewSizeWithHint(params, isLeft, isWaiting,gold>0);
    }

    /**
     * 悬浮球的图标和大小恢复成featureView的大小
     */
    private void showFloatIconWithHint(final long delayTime) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeMessages(HIDE_TO_EDGE);
                // Always resets the icon, unlike the other methods that skip the redraw when the
                // type is unchanged.
                mIconType = IconType.coupon;
                mFloatIcon.setImageDrawable(mCouponDraw);
                addHintView(true,0);
                mHandler.sendEmptyMessageDelayed(HIDE_TO_EDGE, delayTime);
            }
        });

    }

    public synchronized void showSyncData() {
        // 开始同步优惠券数据，如果没有悬浮球，先显示提示一下
        showFloatView(true, 5000);
        // Clears any waiting pulse left from an earlier state before the spinner starts.
        cleanWaitingAnim();
        showFloatLoadingAnim();
    }

    public synchronized void showSearchCouponOver(final String newurl, final APP_TYPE appType, final float commission) {
        mHandler.removeCallbacks(removeViewToHideRunnable);
        mHandler.removeMessages(HIDE_TO_EDGE);
        if (mIconType != IconType.search_over) {
            mFloatIcon.setImageDrawable(mSearchOverDraw);
            mIconType = IconType.search_over;
        }
        ClipLog.info("showSearchCouponOver");
        reuseShowedViewSize();
        // Touch handling is removed so a tap reaches the click listener instead of being consumed
        // as a drag.
        mFloatView.setOnTouchListener(null);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipLog.info("mFloatView onclick " + commission);

                doWorkForUrl(newurl, appType, commission);
            }
        });
        waitingClickFloatViewAnim();
    }

    public synchronized void doWorkForUrl(String newurl, APP_TYPE appType, float commission) {
        ClipLog.info("doworkurl " + commission);
        cleanWaitingAnim();
        // An empty URL shows the no-coupon state and keeps the ball.
        if (!TextUtils.isEmpty(newurl)) {
            openUrl(newurl, appType);
            removeView();
            // Landing-page URLs bring back the ball in the favor state after 1 s. Others bring it
            // back in the no-coupon state after 1.5 s.
            if (newurl.startsWith("https://uland") || newurl.startsWith("http://uland")) {
                floatSucceedRemindIfNeed();
                showCouponTipFloatViewDelay(true, 1000, commission);
            } else {
                showCouponTipFloatViewDelay(false, 1500, commission);
            }
        } else {
            showNotCoupon(0);
        }
    }

    /**
     * 悬浮球自动隐藏任务
     */
    private Runnable removeViewToHideRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (TipViewController.this) {
                if (mFloatView != null) {
                    cleanWaitingAnim();
                    // The ball shrinks and fades over 1 s. Once that ends it is detached, and the
                    // edge-hidden ball is added 600 ms later.
                    mFloatView.animate().alpha(0).scaleX(0).scaleY(0)
                            .setDuration(1000)
                            .setInterpolator(new AnticipateOvershootInterpolator())
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    removeView();
                                    mHandler.postDelayed(showHideViewRunnable, 600);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).start();
                }
            }
        }
    };

    /**
     * 一段时间后展示缩在边上的悬浮球
     */
    Runnable showHideViewRunnable = new Runnable() {
        @Override
        public void run() {
            showHideFloatView();
        }
    };
    private boolean isMoving = false;

    /**
     * 动画移除悬浮球并准备隐藏
     */
    public synchronized void removeViewToHide() {
        cleanWaitingAnim();
        // Removing before posting keeps at most one pending hide animation.
        mHandler.removeCallbacks(removeViewToHideRunnable);
        mHandler.post(removeViewToHideRunnable);
    }

    /**
     * Remaining request attempts for the current lookup. It is reset to MAX_REQUEST when a request
     * runnable starts.
     */
    private int mCount = MAX_REQUEST;

    public static final String USER_LEVEL = "user_level";
    public static final String USER_SUPER = "user_super";

    /**
     * 点击等待状态的动画
     */
    private void waitingClickFloatViewAnim() {
        mHandler.post(waitingClickAnimRunnable);
    }

    Runnable waitingClickAnimRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (TipViewController.this) {
                if (mFloatView != null) {
                    cleanWaitingAnim();
                    mFloatWaiting.setVisibility(View.VISIBLE);
                    // A pulse that scales from 0 to full size every 800 ms until cancelled.
                    mWaitingAnim = new AnimatorSet();
                    ObjectAnimator scaleXAnim = ObjectAnimator
                            .ofFloat(mFloatWaiting, "scaleX", 0f, 1f);
                    ObjectAnimator scaleYAnim = ObjectAnimator
                            .ofFloat(mFloatWaiting, "scaleY", 0f, 1f);
                    mWaitingAnim.setDuration(800);
                    scaleXAnim.setRepeatCount(ObjectAnimator.INFINITE);
                    scaleYAnim.setRepeatCount(ObjectAnimator.INFINITE);
                    mWaitingAnim.play(scaleXAnim).with(scaleYAnim);
                    mWaitingAnim.start();
                }
            }
        }
    };

    /**
     * 清理所有等待状态
     */
    private void cleanWaitingAnim() {
        // Touches views, so it needs initView to have run. That only happens in float mode.
        mFloatLoading.setVisibility(View.GONE);
        mFloatWaiting.setVisibility(View.GONE);
        if (mWaitingAnim != null) {
            mWaitingAnim.cancel();
        }
        if (mLoadingAnim != null) {
            mLoadingAnim.cancel();
        }
        mFloatLoading.clearAnimation();
        mFloatWaiting.clearAnimation();
    }

    /**
     * 悬浮球进入的动画
     */
    private void floatViewAnim() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TipViewController.this) {
                    if (mFloatView != null) {
                        mFloatView.clearAnimation();
                        // The entry animation starts from invisible and zero size so the overshoot
                        // grows from nothing.
                        mFloatView.setAlpha(0);
                        mFloatView.setScaleX(0);
                        mFloatView.setScaleY(0);
                        mFloatView.animate().alpha(1).scaleX(1).scaleY(1)
                                .setDuration(1000)
                                .setInterpolator(new AnticipateOvershootInterpolator()).start();
                    }
                }
            }
        });
    }

    /**
     * 隐藏的时候只露出了一块
     */
    private void reuseHideViewSize() {
        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mFloatIcon
                .getLayoutParams();
        // When hidden, the icon is a 20dp by 50dp strip. The window is resized to match and then
        // repositioned.
        params.width = DensityUtil2.dp2px(DEFAULT_MIN_WIDTH_HIDE);
        params.height = DensityUtil2.dp2px(MIN_LENGTH);
        mFloatIcon.setLayoutParams(params);
        reuseSavedWindowManagerPosition(
                DensityUtil2.dp2px(DEFAULT_MIN_WIDTH_HIDE), DensityUtil2.dp2px(MIN_LENGTH));
        updateViewPosition(mParams.x, mParams.y);
    }

    /**
     * 悬浮球的图标和大小恢复成featureView的大小
     */
    private void reuseShowedViewSize() {
        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mFloatIcon
                .getLayoutParams();
        params.width = DensityUtil2.dp2px(MIN_LENGTH);
        params.height = DensityUtil2.dp2px(MIN_LENGTH);
        mFloatIcon.setLayoutParams(params);
        ClipLog.info("reuseShowedViewSize");
        reuseSavedWindowManagerPosition(DensityUtil2.dp2px(MIN_LENGTH),
                DensityUtil2.dp2px(MIN_LENGTH));
        updateFloatView();
    }

    /**
     * 悬浮球的图标和大小恢复成featureView_not_coupon的大小
     */
    @SuppressLint("NewApi")
    private void reuseShowedViewSizeWithHint(android.widget.RelativeLayout.LayoutParams params, boolean left, boolean isWaiting,boolean isGold) {
        android.widget.RelativeLayout.LayoutParams params2 = (android.widget.RelativeLayout.LayoutParams) mFloatIcon
                .getLayoutParams();
        if (isWaiting) {
            // Waiting hint uses a 178x60dp window.
            params2.width = DensityUtil2.dp2px(50);
            params2.height = DensityUtil2.dp2px(50);
            if (left) {
                mLeftHintTv.setPadding(DensityUtil2.dp2px(11),DensityUtil2.dp2px(6),DensityUtil2.dp2px(14),DensityUtil2.dp2px(6));
            }else {
                mRightHintTv.setPadding(DensityUtil2.dp2px(14),DensityUtil2.dp2px(6),DensityUtil2.dp2px(11),DensityUtil2.dp2px(6));
            }

            mFloatIcon.setLayoutParams(params2);
            reuseSavedWindowManagerPosition(DensityUtil2.dp2px(178), DensityUtil2.dp2px(60));
        } else {
            if (isGold){
                params2.width = DensityUtil2.dp2px(50);
                params2.height = DensityUtil2.dp2px(43);
                if (left) {
                    mLeftHintTv.setPadding(DensityUtil2.dp2px(9),DensityUtil2.dp2px(6),DensityUtil2.dp2px(12),DensityUtil2.dp2px(13));
                }else {
                    mRightHintTv.setPadding(DensityUtil2.dp2px(12),DensityUtil2.dp2px(6),DensityUtil2.dp2px(9),DensityUtil2.dp2px(13));
                }
                mFloatIcon.setLayoutParams(params2);
                // With an amount the window wraps its content, because the two-line text has no
                // fixed width.
                reuseSavedWindowManagerPosition();
            } else {
                params2.width = DensityUtil2.dp2px(50);
                params2.height = DensityUtil2.dp2px(50);
                if (left) {
                    mLeftHintTv.setPadding(DensityUtil2.dp2px(12),DensityUtil2.dp2px(6),DensityUtil2.dp2px(16),DensityUtil2.dp2px(6));
                }else {
                    mRightHintTv.setPadding(DensityUtil2.dp2px(16),DensityUtil2.dp2px(6),DensityUtil2.dp2px(12),DensityUtil2.dp2px(6));
                }
                mFloatIcon.setLayoutParams(params2);
                // Without an amount, the single-line text gets a fixed 300x60dp window.
                reuseSavedWindowManagerPosition(DensityUtil2.dp2px(300), DensityUtil2.dp2px(60));
            }
        }
        updateFloatView();
    }

    private void updateHintView(final android.widget.RelativeLayout.LayoutParams params, final boolean left) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (left) {
                        mWindowManager.updateViewLayout(mLeftHintTv, params);
                    } else {
                        mWindowManager.updateViewLayout(mRightHintTv, params);
                    }
                } catch (Throwable throwable) {
                }
            }
        });
    }

    public void setToClipboard(final String content) {
        Intent intent = new Intent(
                "coupon_broadcast_set_to_clipboard_lib");
        intent.putExtra(
                "coupon_broadcast_set_to_clipboard_msg_lib",
                content);
        // The broadcast goes out first. The clipboard itself is written 200 ms later on the main
        // handler.
        mContext.sendBroadcast(intent);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ClipboardUtil.copyText(AppEnv.getContext(),
                        content);
            }
        }, 200);
    }

    public interface ChangeOverCallback {
        void onSuccess(Coupon result, boolean fromClip);
    }

    public void setChangeOverCallback(ChangeOverCallback mCallback) {
        this.mCallback = mCallback;
    }

    public void openUrl(final String url, final APP_TYPE fromAppType) {
        // In middle mode the URL is handed to MiddleActivity. Otherwise it is opened straight in
        // the app package chosen below.
        if (OpenModeChecker.isMiddleMode()) {
            Intent intent = new Intent(mContext, MiddleActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("fromAppType", fromAppType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            try {
                if (!TextUtils.isEmpty(url)) {
                    // The extra query parameter is appended as is, so the URL must already contain
                    // a query string for it to read as a parameter.
                    Intent intent = Intent.parseUri(url + "&ky=AciHpe", Intent.URI_INTENT_SCHEME);
                    // Starts with the default package, which is replaced for TM and TB_LITE.
                    intent.setPackage("com.taobao.taobao");
                    if (fromAppType == APP_TYPE.TM) {
                        intent.setPackage("com.tmall.wireless");
                    } else if (fromAppType == APP_TYPE.TB_LITE) {
                        intent.setPackage("com.taobao.htao.android");
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dealClipUrl ( Coupon result) {
        // Auto-open is the default. With it off, the ball tucks away and a coupon page may open
        // instead.
        if (PrefStore.getBoolean("copy_auto_open", true)) {
            ClipLog.info("dealClipUrl " + result.getCommission());
            doWorkForUrl(result.getLongurl(), appType, result.getCommission());
        } else {
            mHandler.sendEmptyMessage(HIDE_TO_EDGE);
            jumpToNewActivity(result, appType);
        }
    }

    private void jumpToNewActivity(Coupon result, APP_TYPE fromAppType) {
        // Opens the coupon page only when the target app is missing, no foreground package is
        // known, or the foreground package is one of the two listed. Otherwise nothing happens.
        if (!AppInstallChecker.isInstalled(mContext, AppEnv.getTargetPackage()) || TextUtils.isEmpty(mLatestPackage)
                || "com.taobao.taobao".equals(mLatestPackage)
                || "com.tmall.wireless".equals(mLatestPackage)) {
            if (result != null) {
                Intent intent = new Intent(mContext, CouponActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_coupon", result);
                bundle.putSerializable("key_from_app_type", fromAppType);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                showNotCoupon(0);
            }
        }
    }

    public void floatSucceedRemindIfNeed() {
    }

    private void remindWelfare() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, HaveWelfareActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }, 3000);
    }

    public void getCodeIfNeed() {
        // Keeps a per-day counter. The first call on a new day, or ever, since time 0 is not
        // today, sets it to 1 and sends nothing.
        int clickNumber = PrefStore.getInt("click_number",0);
        long last_time = PrefStore.getLong("last_click_time",0L);
        PrefStore.put("last_click_time", Long.valueOf(System.currentTimeMillis()));
        if (!DateUtils.isToday(last_time)) {
            PrefStore.put("click_number", Integer.valueOf(1));
        } else {
            PrefStore.put("click_number", Integer.valueOf(clickNumber+1));
            // Compares the count from before this call. With the default threshold of 0, every
            // later call on the same day sends a request.
            if (clickNumber >= PrefStore.getInt("server_click_num",0) ) {
                RedCodeParams params = new RedCodeParams("http://service.example/api.php/red/getcode");
                params.setTimestamp(System.currentTimeMillis());
                String imei = NetWork.getImei(mContext);
                if (imei !=null) {
                    params.setImei(imei);
                }
                String weixinNum = PrefStore.getString("wechat_num",null);
                if (!TextUtils.isEmpty(weixinNum)) {
                    params.setWeixinnumber(weixinNum);
                }
                params.setCodetype(1);
                params.setMac(NetWork.getMac(mContext));
                params.setVersion(NetWork.getVersionName(mContext));
                ChannelUtil.addChannel(params,0);

                x.http().post(params, new SimpleCallback<RedCodeResponse>() {

                    @Override
                    public void onSuccess(RedCodeResponse result) {
                        if (result != null) {
                            String msg = result.getMsg();
                            RedCode data = result.getData();
                            String codeData = data != null? data.toString():"";

                            if (data != null) {
                                // The server's threshold replaces the stored one whenever data is
                                // present.
                                PrefStore.put("server_click_num", Integer.valueOf(data.getMinclicktotal()));
                            }
                            ClipLog.info("redCode", "result state : "+result.isState()+", result msg : "+msg + " , "+codeData);

                            if (result.isState() && "ok".equals(result.getMsg())) {
                                String lastCode = PrefStore.getString("click_red_code", null);
                                // A reminder is shown only when the code differs from the one
                                // already stored, so a repeated code stays silent.
                                if (!data.getCode().equals(lastCode)) {
                                    PrefStore.put("click_red_code", data.getCode());
                                    remindWelfare();
                                }
                            } else if ("10010".equals(msg)) {
                                String click_red_code = PrefStore.getString("click_red_code", null);
                                if (click_red_code != null) {
                                    PrefStore.put("click_number", Integer.valueOf(0));
                                }
                                PrefStore.put("click_red_code", null);
                            } else {
                                PrefStore.put("click_number", Integer.valueOf(0));
                                PrefStore.put("click_red_code", null);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ClipLog.warn("redCode",ex.toString());
                    }
                });
            }
        }
    }

    /**
     * Banded rate with a cap: (0,5] at 40% up to 2, (5,20] at 30% up to 6, (20,50] at 20% up to
     * 10, and above that 10% up to 15. Examples: 4 gives 1.6, 10 gives 3, 40 gives 8, 200 gives
     * 15. Only the last cap can actually bind, above 150. Zero gives 0.
     */
    private float getOldValue(float commission) {
        float gold;
        if (0 < commission && commission <= 5) {
            if ((commission * 0.4f) > 2F) {
                gold = 2F;
            } else {
                gold = commission * 0.4f;
            }
        } else if (5 < commission && commission <= 20) {
            if ((commission * 0.3f) > 6F) {
                gold = 6F;
            } else {
                gold = commission * 0.3f;
            }
        } else if (20 < commission && commission <= 50) {
            if ((commission * 0.2f) > 10F) {
                gold = 10f;
            } else {
                gold = commission * 0.2f;
            }
        } else {
            if ((commission * 0.1f) > 15F) {
                gold = 15f;
            } else {
                gold = commission * 0.1f;
            }
        }
        return gold;
    }

    /**
     * Uses the old bands unless a config with at least one band is set. The result is rounded to
     * two decimals.
     */
    private float getEncourageGold(float commission) {
        float goldValue;
        int userLevel = PrefStore.getInt(USER_LEVEL,0);
        String superVip = PrefStore.getString(USER_SUPER, "");
        boolean isSuper = !TextUtils.isEmpty(superVip);
        if (mCommissionConfig == null) {
            goldValue = getOldValue(commission);
        } else {
            ClipLog.info("新的佣金计算规则");
            List<CommissionConfig.CommissionconfigBean> commissionconfigs = mCommissionConfig.getCommissionconfig();
            if (commissionconfigs != null && commissionconfigs.size() > 0) {
                CommissionConfig.CommissionconfigBean config = null;
                for (int i = 0, size = commissionconfigs.size(); i < size; i++) {
                    CommissionConfig.CommissionconfigBean candidate = commissionconfigs.get(i);
                    // A band's lower bound is exclusive and its upper bound inclusive. The first
                    // matching band wins, and with no match the commission passes through
                    // unchanged.
                    if (candidate.getMincommission() < commission && commission <= candidate.getMaxcommission()) {
                        config = candidate;
                        break;
                    }
                }
                if (config != null) {
                    // Proportion applied and capped, for example 0.5 of 10 with a cap of 3 gives
                    // 3.
                    float defaultCommission = config.getProportion() * commission;
                    if (defaultCommission > config.getDefaultmaxmoney()) {
                        defaultCommission = config.getDefaultmaxmoney();
                    } else {
                        defaultCommission = config.getProportion() * commission;
                    }
                    commission = defaultCommission;
                }
                // A ratio of 0 means 0.5, so 3 becomes 1.5.
                if (mCommissionConfig.getApprentice_ratio() == 0) {
                    goldValue = 0.5f*commission;
                } else {
                    goldValue = mCommissionConfig.getApprentice_ratio() * commission;
                }
                // The level ratio applies only to users with a non-zero level and a non-empty
                // super flag, and only for the first entry matching that level.
                if (userLevel != 0 && isSuper) {
                    List<CommissionConfig.CommissionRatioBean> commissionRatio = mCommissionConfig.getCommission_ratio();
                    if (commissionRatio != null && commissionRatio.size() > 0) {
                        for (int i = 0, size = commissionRatio.size(); i < size; i++) {
                            CommissionConfig.CommissionRatioBean bean = commissionRatio.get(i);
                            if (bean.getLevel_id() == userLevel) {
                                goldValue = bean.getCommission_ratio() * goldValue;
                                break;
                            }
                        }
                    }

                }
            } else {
                goldValue = getOldValue(commission);
            }
        }
        // Rounds to cents, for example 1.234 becomes 1.23 and 1.235 becomes 1.24.
        return (float) (Math.round(goldValue*100))/100;
    }

    public void setCommissionConfig(CommissionConfig config) {
        this.mCommissionConfig = config;
    }
}
