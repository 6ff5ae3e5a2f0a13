/*
 * Drives the "me" tab. The stored wechat_id decides whether the login form or the account panel
 * shows. Login runs as nested xUtils callbacks: reg, then bindsuperior if an invite code was
 * typed, then getuser, and every branch ends in loadUserInfo. Only a successful getuser reaches
 * handleUserInfo, which writes the account prefs, fills the panel and may open the upgrade or
 * novice red packet screens. The userInfo field caches the last getuser data for the level and
 * order screens. The login button stays disabled for the whole chain and is turned back on only by
 * handleUserInfo or loginFailed.
 */
package com.yn.rebate.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.miaoquanmao.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppEnv;
import com.common.cliplib.util.ChannelUtil;
import com.torvovex.helper.activity.FunctionSettingActivity;
import com.torvovex.helper.activity.HelperUserActivity;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtils;
import com.torvovex.helper.utils.ScreenUtils;
import com.yn.rebate.activity.GradeDetailActivity;
import com.yn.rebate.activity.OrderActivity;
import com.yn.rebate.activity.RedPackageActivity;
import com.yn.rebate.activity.UpdradeDialogActivity;
import com.yn.rebate.network.data.UserInfo;
import com.yn.rebate.network.http.BindSuperiorParams;
import com.yn.rebate.network.http.UserInfoResParams;
import com.yn.rebate.network.http.UserParams;
import com.yn.rebate.storage.UserInfoStore;
import com.yn.rebate.util.AppConstants;

import org.xutils.x;

/**
 * “我的”页。未登录（pref wechat_id 为空）时填写微信号（和选填的邀请码）登录：User/reg，
 * 有邀请码时 User/bindsuperior，再取 User/getuser，取到用户信息才算登录成功。
 * 已登录时显示 User/getuser 的等级、积分、订单和鼓励金，并进入等级、订单、帮助、设置页；
 * 下方是赚钱榜（IncomeRankFragment）。
 */
public class PersonFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Pref key for the WeChat number that is shown and passed to RedPackageActivity. It falls back
     * to the typed account when the server returns none.
     */
    private static final String KEY_WECHAT_NUM = "wechat_num";

    /**
     * Kept from onAttach and used for intents and toasts inside the network callbacks.
     */
    private Activity activity;

    private View rootView;
    private View loginLayout, infoLayout;
    private EditText wechatEt, inviterEt;
    private Button loginBt;
    private TextView accountTv, levelTv, integralTv, codeTv, orderTv, rewardTv;

    /**
     * Holds the last successful getuser data. It stays null until a reply arrives, and both the
     * level click and the order click check it before use.
     */
    private UserInfo userInfo;

    public PersonFragment() {

    }

    public static PersonFragment newInstance() {
        return new PersonFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated and wired only once, then reused on later onCreateView calls, so
        // the view fields keep pointing at the live views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_person, container, false);
            initViews(rootView);
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，防止发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        loginLayout = view.findViewById(R.id.person_login_layout);
        infoLayout = view.findViewById(R.id.person_info_layout);
        wechatEt = (EditText) view.findViewById(R.id.person_wechat_et);
        inviterEt = (EditText) view.findViewById(R.id.person_inviter_et);
        loginBt = (Button) view.findViewById(R.id.person_login_bt);
        accountTv = (TextView) view.findViewById(R.id.person_account_tv);
        levelTv = (TextView) view.findViewById(R.id.person_level_tv);
        integralTv = (TextView) view.findViewById(R.id.person_integral_tv);
        codeTv = (TextView) view.findViewById(R.id.person_code_tv);
        orderTv = (TextView) view.findViewById(R.id.person_order_tv);
        rewardTv = (TextView) view.findViewById(R.id.person_reward_tv);

        loginBt.setOnClickListener(this);
        levelTv.setOnClickListener(this);
        view.findViewById(R.id.person_order_rl).setOnClickListener(this);
        view.findViewById(R.id.person_helper_rl).setOnClickListener(this);
        view.findViewById(R.id.person_setting_rl).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 赚钱榜
        FragmentManager fm = getChildFragmentManager();
        // Checking the container first stops a second IncomeRankFragment from being added when the
        // child manager has already restored the old one.
        if (fm.findFragmentById(R.id.person_income_rank_container) == null) {
            fm.beginTransaction().add(R.id.person_income_rank_container, new IncomeRankFragment()).commit();
        }

        // Runs after onCreateView, so the rootView guard in refreshUserInfo passes here.
        refreshUserInfo();
    }

    /**
     * 重新获取用户信息；未登录时显示登录栏。
     */
    public void refreshUserInfo() {
        if (rootView == null) {
            // 页面还没创建，onActivityCreated 时会获取
            return;
        }
        String wechatId = PrefsUtils.getString(AppConstants.KEY_WECHAT_ID, "");
        if (TextUtils.isEmpty(wechatId)) {
            loginLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            return;
        }
        loginLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        // Until the first getuser reply arrives, the raw wechat_id is shown in place of the
        // nickname so the account line is not blank.
        if (userInfo == null) {
            accountTv.setText(wechatId);
        }
        // fromLogin is false, so a failed background refresh leaves the panel as it is and shows
        // no toast.
        loadUserInfo(wechatId, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_login_bt:
                login();
                break;

            case R.id.person_level_tv:
                // The click is ignored until getuser has succeeded, because the grade screen needs
                // the level, its name and both integral values.
                if (userInfo != null) {
                    Intent intent = new Intent(activity, GradeDetailActivity.class);
                    intent.putExtra(GradeDetailActivity.EXTRA_LEVEL, userInfo.getUserlevel());
                    intent.putExtra(GradeDetailActivity.EXTRA_LEVEL_NAME, userInfo.getLevel_name());
                    intent.putExtra(GradeDetailActivity.EXTRA_INTEGRAL, userInfo.getIntegral());
                    intent.putExtra(GradeDetailActivity.EXTRA_NEXT_INTEGRAL, userInfo.getNext_integral());
                    startActivity(intent);
                }
                break;

            case R.id.person_order_rl: {
                Intent intent = new Intent(activity, OrderActivity.class);
                // The order screen opens even without user data. The counts are passed as strings
                // and are left out while userInfo is null.
                if (userInfo != null) {
                    intent.putExtra(OrderActivity.EXTRA_ORDER_NUM, String.valueOf(userInfo.getOrdernum()));
                    intent.putExtra(OrderActivity.EXTRA_ORDER_PRICE, String.valueOf(userInfo.getOrderprice()));
                }
                startActivity(intent);
            }
            break;

            case R.id.person_helper_rl:
                startActivity(new Intent(activity, HelperUserActivity.class));
                break;

            case R.id.person_setting_rl:
                startActivity(new Intent(activity, FunctionSettingActivity.class));
                break;
        }
    }

    /**
     * 登录：User/reg（已注册的账号也照常往下走），有邀请码时 User/bindsuperior，最后 User/getuser。
     */
    private void login() {
        // Both inputs are trimmed, so a field holding only spaces counts as empty.
        final String wechatId = wechatEt.getText().toString().trim();
        final String inviterCode = inviterEt.getText().toString().trim();
        if (TextUtils.isEmpty(wechatId)) {
            Toast.makeText(activity.getApplicationContext(), "请输入微信号", Toast.LENGTH_SHORT).show();
            return;
        }
        ScreenUtils.hideKeyboard(wechatEt);
        // Blocks repeated taps for the whole request chain; only handleUserInfo or loginFailed
        // turns the button back on.
        loginBt.setEnabled(false);

        UserParams params = new UserParams(AppConstants.URL_USER_REG);
        params.setAccount(wechatId);
        // The typed id is sent both as the account and as the WeChat number.
        params.setClientweixinnumber(wechatId);
        params.setRegistration_id(PrefsUtils.getString(AppConstants.KEY_JPUSH_ID, ""));
        params.setChannel(ChannelUtil.getChannel());
        x.http().post(params, new SimpleCallback<UserInfoResParams>() {
            @Override
            public void onSuccess(UserInfoResParams result) {
                LogUtils.log("userReg result " + AppEnv.getGson().toJson(result));
                // The reply's state is never read here, so any HTTP success moves on. Only a
                // transport error in onError stops the login.
                if (TextUtils.isEmpty(inviterCode)) {
                    loadUserInfo(wechatId, true);
                } else {
                    bindSuperior(wechatId, inviterCode);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.log("userReg onError " + ex);
                loginFailed();
            }
        });
    }

    /**
     * A failed bind only shows a toast. Both callbacks still call loadUserInfo, so a bad invite
     * code never blocks the login.
     */
    private void bindSuperior(final String wechatId, String inviterCode) {
        BindSuperiorParams params = new BindSuperiorParams(AppConstants.URL_BIND_SUPERIOR);
        params.setClientweixinnumber(wechatId);
        params.setCode(inviterCode);
        x.http().post(params, new SimpleCallback<UserInfoResParams>() {
            @Override
            public void onSuccess(UserInfoResParams result) {
                LogUtils.log("bindSuperior result " + AppEnv.getGson().toJson(result));
                if (result == null || !result.isState()) {
                    Toast.makeText(activity.getApplicationContext(), "邀请码绑定失败", Toast.LENGTH_SHORT).show();
                }
                loadUserInfo(wechatId, true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.log("bindSuperior onError " + ex);
                Toast.makeText(activity.getApplicationContext(), "邀请码绑定失败", Toast.LENGTH_SHORT).show();
                loadUserInfo(wechatId, true);
            }
        });
    }

    /**
     * Fetches the account with only account set. fromLogin decides whether a failed or empty reply
     * resets the button and shows the failure toast; when it is false, a silent refresh keeps the
     * current panel.
     */
    private void loadUserInfo(final String wechatId, final boolean fromLogin) {
        UserParams params = new UserParams(AppConstants.URL_GET_USER);
        params.setAccount(wechatId);
        x.http().post(params, new SimpleCallback<UserInfoResParams>() {
            @Override
            public void onSuccess(UserInfoResParams result) {
                LogUtils.log("getUser result " + AppEnv.getGson().toJson(result));
                // All three checks must pass. For example, a reply with state true but null data
                // counts as a failure.
                if (result != null && result.isState() && result.getData() != null) {
                    handleUserInfo(wechatId, result.getData());
                } else if (fromLogin) {
                    loginFailed();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.log("getUser onError " + ex);
                if (fromLogin) {
                    loginFailed();
                }
            }
        });
    }

    /**
     * Turning the button back on lets the user retry after any failure in the chain.
     */
    private void loginFailed() {
        loginBt.setEnabled(true);
        Toast.makeText(activity.getApplicationContext(), "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * 保存账号信息（其他页面从 pref 读取），显示用户信息；等级比上次保存的高时弹出升级提示，
     * 未激活的新手码第一次出现时弹出新手红包。
     */
    private void handleUserInfo(String wechatId, UserInfo info) {
        userInfo = info;
        // This is read before the put below overwrites it, so the comparison uses the level from
        // the previous successful fetch. A value of 0 means no level was stored yet.
        int lastLevel = PrefsUtils.getInt(AppConstants.KEY_USER_LEVEL, 0);

        // The id is stored only after getuser succeeds, so a failed login never leaves a wechat_id
        // that would make refreshUserInfo treat the user as logged in.
        PrefsUtils.put(AppConstants.KEY_WECHAT_ID, wechatId);
        PrefsUtils.put(KEY_WECHAT_NUM, TextUtils.isEmpty(info.getClientweixinnumber()) ? wechatId : info.getClientweixinnumber());
        PrefsUtils.put(AppConstants.KEY_USER_LEVEL, info.getUserlevel());
        PrefsUtils.put(AppConstants.KEY_USER_SUPER, info.getSuperior());

        if (!TextUtils.isEmpty(info.getCode())) {
            UserInfoStore.getInstance().saveGeneralActiveCode(wechatId, info.getCode());
        }
        boolean noviceRed = false;
        // Only an inactive novice state (novice 0) with a non-empty novice code leads to the red
        // packet check.
        if (info.getNovice() == 0 && !TextUtils.isEmpty(info.getNovicecode())) {
            // 已保存过的新手码不再弹出
            noviceRed = TextUtils.isEmpty(UserInfoStore.getInstance().getCode(0));
            // The lookup on the line above runs before this save, so it sees the store as it was
            // before this reply.
            UserInfoStore.getInstance().saveActiveCode(wechatId, info.getNovicecode());
        }

        loginBt.setEnabled(true);
        loginLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        showUserInfo(wechatId, info);

        // For example, a stored level 2 and a reply of 3 opens the upgrade dialog. A first login,
        // with 0 stored, never does.
        if (lastLevel != 0 && info.getUserlevel() > lastLevel) {
            activity.startActivity(new Intent(activity, UpdradeDialogActivity.class));
        }
        if (noviceRed) {
            showNoviceRedPackage(info);
        }
    }

    private void showUserInfo(String wechatId, UserInfo info) {
        accountTv.setText(TextUtils.isEmpty(info.getNickname()) ? wechatId : info.getNickname());
        // A null level name shows as an empty string rather than the text "null". For example,
        // level 3 named X gives "LV3  X".
        levelTv.setText("LV" + info.getUserlevel() + "  " + (info.getLevel_name() == null ? "" : info.getLevel_name()));
        integralTv.setText("当前积分：" + info.getIntegral());
        if (TextUtils.isEmpty(info.getCode())) {
            codeTv.setVisibility(View.GONE);
        } else {
            codeTv.setVisibility(View.VISIBLE);
            codeTv.setText("邀请码：" + info.getCode());
        }
        orderTv.setText("订单数：" + info.getOrdernum() + "    订单鼓励金：￥" + info.getOrderprice());
        rewardTv.setText("预估累计收益：￥" + info.getEstimated_total_money() + "    累计已提现：￥" + info.getTotal_money());
    }

    /**
     * 新手红包：悬浮窗可用时去微信领取（红包码浮在微信上，类型1），否则在弹窗中复制（类型2）。
     */
    private void showNoviceRedPackage(UserInfo info) {
        Intent intent = new Intent(activity, RedPackageActivity.class);
        // Uses the WeChat number that handleUserInfo stored just before, which falls back to the
        // account id when the server sent none.
        intent.putExtra(RedPackageActivity.EXTRA_WECHAT_ID, PrefsUtils.getString(KEY_WECHAT_NUM, ""));
        intent.putExtra(RedPackageActivity.EXTRA_RED_CODE, info.getNovicecode());
        intent.putExtra(RedPackageActivity.EXTRA_RED_TYPE, AppUtils.hasOverlayPermission(activity) ? 1 : 2);
        activity.startActivity(intent);
    }
}
