/*
 * Shows coupon categories as swipeable tabs, with one CouponListFragment per category. onAttach
 * builds the list of category titles and query models. onCreateView inflates the layout once,
 * creates the list fragments, sets a pager adapter on the child fragment manager and binds the tab
 * strip to the pager. The search bar opens the search screen, and refreshCurrentList starts a
 * pull-refresh on the visible tab.
 */
package com.torvovex.helper.coupon;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.miaoquanmao.R;
import com.torvovex.helper.activity.SearchActivity;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.network.data.CouponListModel;
import com.torvovex.helper.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class CouponSelectFragment extends BaseFragment implements View.OnClickListener {
    private Activity mActivity;
    private List<Pair<String, CouponListModel>> mCategories;
    private List<Fragment> mFragments;
    private View mRootView;
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private LinearLayout mSearchBar;
    private boolean mInitialized = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The category list is rebuilt on every attach. Its order sets the tab order and titles,
        // and each entry becomes one CouponListFragment.
        mCategories = new ArrayList<>();
        mCategories.add(new Pair<>("推荐",         new CouponListModel(0, 11)));
        mCategories.add(new Pair<>("女装",     new CouponListModel(1, "ifs", 16)));
        mCategories.add(new Pair<>("男装",     new CouponListModel(1, "ifs", 30)));
        mCategories.add(new Pair<>("母婴",     new CouponListModel(1, "muying")));
        mCategories.add(new Pair<>("数码",     new CouponListModel(1, "cdj", 50008090)));
        mCategories.add(new Pair<>("美食",     new CouponListModel(1, "qqhd", 8)));
        mCategories.add(new Pair<>("美妆",     new CouponListModel(1, "qqhd", 6)));
        mCategories.add(new Pair<>("家居",     new CouponListModel(1, "jyj")));
        mCategories.add(new Pair<>("家电",     new CouponListModel(1, "qqhd", 13)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mInitialized) {
            mInitialized = true;
        }
    }

    public static CouponSelectFragment newInstance() {
        CouponSelectFragment fragment = new CouponSelectFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_sub_select, container, false);
            initViews(mRootView);
        }

        if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        setupAdapter();
        bindViewPager();

        return mRootView;
    }

    private void initViews(View rootView) {
        mTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.select_tabs);
        mViewPager = (ViewPager) rootView.findViewById(R.id.select_view_pager);
        mSearchBar = (LinearLayout) rootView.findViewById(R.id.select_search);
        mSearchBar.setOnClickListener(this);
    }

    private void bindViewPager() {
        // Needs the pager adapter to be set already, which is why setupAdapter runs first in
        // onCreateView.
        mTabStrip.setViewPager(mViewPager);
        setupAdapterHook();
    }

    private void setupAdapterHook() {

    }

    private void setupAdapter() {
        // List fragments are created once per instance, so their loaded pages outlive a recreated
        // view; only the pager adapter is rebuilt, on the child fragment manager, so the pages are
        // nested in this fragment.
        if (mFragments == null) {
            mFragments = new ArrayList<>();
            for (Pair<String, CouponListModel> category : mCategories) {
                CouponListFragment fragment = CouponListFragment.newInstance(category.first, category.second, true);
                mFragments.add(fragment);
            }
        }
        mViewPager.setAdapter(new CouponPagerAdapter(getChildFragmentManager()));
    }

    @Override
    public void onClick(View v) {
        // Opens the search screen from the search bar, the only view that uses this listener.
        SearchActivity.start(mActivity, true, 0, null, 1, true);
    }

    private class CouponPagerAdapter extends FragmentPagerAdapter {

        public CouponPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from mCategories and the count from mFragments; both hold one entry per
            // category, since mFragments is built from mCategories.
            return mCategories.get(position).first;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException from the base implementation is ignored.
            try{
                super.finishUpdate(container);
            }catch (NullPointerException nullPointerException){}
        }
    }

    public void refreshCurrentList() {
        // Works only after onCreateView has built the fragments, and the current page's list view
        // must also exist, or getListView returns null.
        CouponListFragment currentFragment = (CouponListFragment) mFragments.get(mViewPager.getCurrentItem());
        currentFragment.getListView().startRefresh();
    }
}
