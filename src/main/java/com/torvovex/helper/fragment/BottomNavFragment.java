/*
 * Hosts a three-tab bottom navigation bar and swaps the matching child fragment into the
 * sub_content container when a tab is chosen. The starting tab comes from the arguments set by
 * newInstance; initBottomNavigation reads it, builds the bar and commits that tab. Child fragments
 * are created on first use and cached in fields, so switching back or reselecting reuses the same
 * instance. Public methods let the host forward refresh, scroll and selection requests to them.
 * Selecting a tab also either starts ad loading or, the first time the second tab is chosen, shows
 * one stored ad.
 */
package com.torvovex.helper.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.yn.rebate.person.PersonFragment;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.activity.AdDialogActivity;
import com.torvovex.helper.coupon.CouponSelectFragment;
import com.torvovex.helper.coupon.SubFunctionFragment;
import com.torvovex.helper.utils.AdLoader;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtils;

public class BottomNavFragment extends BaseFragment implements BottomNavigationBar.OnTabSelectedListener {

    /**
     * Argument key for the initial tab index; initBottomNavigation reads it and defaults to 0.
     */
    public static final String KEY_SELECT_POSITION = "select_position";
    public static final String KEY_IS_ELEVEN_TAB_CLICK = "is_eleven_tab_click";
    /**
     * Preference key recording that the second tab's one-time ad has already been shown.
     */
    public static final String KEY_IS_CHOICENESS_TAB_CLICK = "is_choiceness_tab_click";

    private BottomNavigationBar bottomNavigationBar;

    /**
     * Child fragments stay null until their tab is first shown or requested, then are reused for
     * the fragment's lifetime.
     */
    private SubFunctionFragment functionTab;
    private CouponSelectFragment choicenessTab;
    private PersonFragment meTab;
    private boolean initialized = false;
    private TextView titleView;

    /**
     * Host activity captured in onAttach and used as the context for ad loading and the ad dialog.
     */
    private Activity activity;
    /**
     * Inflated only once, so later view creations return the same hierarchy.
     */
    private View rootView;

    /**
     * Tab to show first; stays 0 when there are no arguments.
     */
    private int selectPosition;

    /**
     * Puts the start tab into the arguments bundle rather than a field, so the framework restores
     * it when it recreates the fragment.
     */
    public static BottomNavFragment newInstance(int selectPosition) {
        BottomNavFragment fragment = new BottomNavFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SELECT_POSITION, selectPosition);
        fragment.setArguments(bundle);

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
        if (!initialized) {
            initialized = true;
        }
    }

    /**
     * Opens the ad dialog only when the app-wide ad map has an entry under the given key;
     * otherwise it does nothing.
     */
    private void showAd(int clickTabIndex) {
        boolean hasAd = TorvoVexApp.adMap.containsKey(clickTabIndex);
        if (hasAd) {
            AdDialogActivity.start(activity, TorvoVexApp.adMap.get(clickTabIndex));
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view may still be attached to the previous container. It is detached first
        // because a view that already has a parent cannot be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bottom_navigation_bar, container, false);
        }
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Runs on every view creation, so the bar is set up again and the start tab is committed
        // again.
        initBottomNavigation(rootView);
        return rootView;
    }

    private void initBottomNavigation(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.activity_text_view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectPosition = bundle.getInt(KEY_SELECT_POSITION, 0);
        }

        bottomNavigationBar = (BottomNavigationBar) rootView.findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar
                .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        bottomNavigationBar
                .setMode(BottomNavigationBar.MODE_FIXED);
        // The order of these items fixes the tab indices used everywhere else: 0 function, 1
        // select, 2 me.
        bottomNavigationBar.addItem(new com.ashokvarma.bottomnavigation.BottomNavigationItem(R.drawable.coupon_selected, getString(R.string.function_name)).setInactiveIconResource(R.drawable.coupon_normal).setActiveColorResource(R.color.colorPrimary).setInActiveColorResource(R.color.text_bottom))
                .addItem(new com.ashokvarma.bottomnavigation.BottomNavigationItem(R.drawable.choiceness_selected2, getString(R.string.select)).setInactiveIconResource(R.drawable.choiceness_normal).setActiveColorResource(R.color.colorPrimary).setInActiveColorResource(R.color.text_bottom))
                .addItem(new com.ashokvarma.bottomnavigation.BottomNavigationItem(R.drawable.me_selected, getString(R.string.my)).setInactiveIconResource(R.drawable.me_normal).setActiveColorResource(R.color.colorPrimary).setInActiveColorResource(R.color.text_bottom))
                .setFirstSelectedPosition(selectPosition)
                .initialise();
        // The start tab's content is committed directly by showTab below, not through
        // onTabSelected, so no ad logic runs for it.
        bottomNavigationBar.setTabSelectedListener(this);

        showTab(selectPosition, false);
    }

    /**
     * Shows the tab first. If no ads are loaded yet, it only starts loading them. Once ads exist,
     * the first selection of tab 1 shows the ad stored under key 2 and saves the flag. Example:
     * the map is empty and tab 1 is picked, so loadAds runs and the flag stays false. The next
     * pick of tab 1, with ads present, then shows the ad once.
     */
    @Override
    public void onTabSelected(int position) {
        showTab(position, false);
        LogUtils.debug("onTabSelected " + position);
        if (TorvoVexApp.adMap.size() == 0) {
            AdLoader.loadAds(activity);
        } else {
            if (position == 1 && !PrefsUtils.getBoolean(KEY_IS_CHOICENESS_TAB_CLICK, false)) {
                showAd(2);
                PrefsUtils.put(KEY_IS_CHOICENESS_TAB_CLICK, true);
            }
        }
    }

    @Override
    public void onTabUnselected(int position) {
        LogUtils.debug("onTabUnselected " + position);
    }

    /**
     * Reselecting tab 0 scrolls its content to the top and reselecting tab 1 refreshes its list.
     * Tab 2, or a tab whose fragment does not exist yet, gets nothing.
     */
    @Override
    public void onTabReselected(int position) {
        LogUtils.debug("onTabReselected " + position);
        if (functionTab != null && position == 0) {
            functionTab.scrollToTop();
        } else if (choicenessTab != null && position == 1) {
            choicenessTab.refreshCurrentList();
        }
    }

    /**
     * Returns the cached fragment for a tab, creating it on first request, and gives null for any
     * index outside 0–2. It shares fields with showTab, so both hand out the same instance.
     */
    public Fragment getFragment(int position) {
        BaseFragment result = null;
        switch (position) {
            case 0:
                if (functionTab == null) {
                    functionTab = SubFunctionFragment.newInstance();
                }
                result = functionTab;
                break;
            case 1:
                if (choicenessTab == null) {
                    choicenessTab = CouponSelectFragment.newInstance();
                }
                result = choicenessTab;
                break;
            case 2:
                if (meTab == null) {
                    meTab = PersonFragment.newInstance();
                }
                result = meTab;
                break;

        }
        return result;
    }

    /**
     * Moves the bar's highlight by re-initialising it with the new position, then swaps the
     * content using a commit that tolerates saved state, so the host may call it at any time.
     */
    public void selectTab(int position) {
        bottomNavigationBar.setFirstSelectedPosition(position).initialise();
        showTab(position, true);
    }

    /**
     * Replaces the container's content with the tab's cached fragment; an index outside 0–2
     * commits an empty transaction. When now is true, commitAllowingStateLoss is used, which does
     * not throw after state was saved; otherwise plain commit is used.
     */
    private void showTab(int position, boolean now) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        switch (position) {
            case 0:
                if (functionTab == null) {
                    functionTab = SubFunctionFragment.newInstance();
                }
                transaction.replace(R.id.sub_content, functionTab);
                break;
            case 1:
                if (choicenessTab == null) {
                    choicenessTab = CouponSelectFragment.newInstance();
                }
                transaction.replace(R.id.sub_content, choicenessTab);
                break;
            case 2:
                if (meTab == null) {
                    meTab = PersonFragment.newInstance();
                }
                transaction.replace(R.id.sub_content, meTab);
                break;

        }
        if (now) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * These forwarders act only on fragments already created; calls made before that tab was ever
     * shown are dropped.
     */
    public void refreshFunctionTab() {
        if (functionTab != null) {
            functionTab.initFloatGuide();
        }
    }

    public void reloadFunctionTab() {
        if (functionTab != null) {
            functionTab.refreshSwitchState();
        }
    }

    public void scrollFunctionTab() {
        if (functionTab != null) {
            functionTab.checkFloatGuide();
        }
    }

    public void refreshMeTab() {
        if (meTab != null) {
            meTab.refreshUserInfo();
        }
    }

    /**
     * Example: selectTab(2) highlights the third item and replaces the content with meTab.
     */
    public void selectMeTab() {
        selectTab(2);
    }

}
