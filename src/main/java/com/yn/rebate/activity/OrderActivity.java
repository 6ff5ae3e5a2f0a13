/*
 * Shows the order number and price passed in the intent above a three-tab pager of order lists.
 * onCreate fills tabItems, then initViews binds the views and headline texts, setupViewPager
 * builds one OrderFragment per tab item, and setupTabStrip connects the tab strip. That call order
 * matters, because the fragments come from tabItems and the strip needs the pager's adapter.
 */
package com.yn.rebate.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.yn.rebate.model.OrderOrGeneralModel;
import com.yn.rebate.person.OrderFragment;
import com.torvovex.helper.activity.BaseActivity;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity {

    /**
     * Both extras are strings. A missing or empty value is shown as "--".
     */
    public static final String EXTRA_ORDER_NUM      =   "order_num";
    public static final String EXTRA_ORDER_PRICE    =   "order_price";

    private TextView orderNumberTv, encourageGoldTv;
    /**
     * Each pair holds a tab title and the model handed to that tab's fragment. The list order sets
     * the tab order, and the adapter takes titles from this list and pages from fragments by the
     * same index.
     */
    private List<Pair<String , OrderOrGeneralModel>> tabItems;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private List<Fragment> fragments;
    private String orderNum, orderPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        orderNum    =   getIntent().getStringExtra(EXTRA_ORDER_NUM);
        orderPrice  =   getIntent().getStringExtra(EXTRA_ORDER_PRICE);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup)getWindow().getDecorView(), true, R.color.color_ff5548);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");//设置标题为空字符串,这样标题栏就会没有内容显示
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderActivity.this.finish();
            }
        });
        // Must be filled before setupViewPager, which builds one fragment per entry.
        tabItems        =   new ArrayList<>();
        tabItems.add(new Pair("今天", new OrderOrGeneralModel(1, 0)));
        tabItems.add(new Pair("昨天", new OrderOrGeneralModel(2, 0)));
        tabItems.add(new Pair("近7天", new OrderOrGeneralModel(7, 0)));
        initViews();
        // The pager needs its adapter before the tab strip is linked, so setupViewPager must come
        // before setupTabStrip.
        setupViewPager();
        setupTabStrip();
    }


    private void initViews(){
        orderNumberTv     =   (TextView)findViewById(R.id.order_number);
        encourageGoldTv   =   (TextView)findViewById(R.id.order_encourage_gold);
        tabStrip          =   (PagerSlidingTabStrip)findViewById(R.id.order_tabs);
        viewPager         =   (ViewPager)findViewById(R.id.order_view_pager);
        orderNumberTv.setText(TextUtils.isEmpty(orderNum) ? "--" : orderNum);
        encourageGoldTv.setText(TextUtils.isEmpty(orderPrice) ? "--" : orderPrice);
    }

    private void setupViewPager(){
        // The null guard builds the fragments once per instance. A repeated call reuses them and
        // only installs a fresh adapter.
        if(fragments == null){
            fragments       =   new ArrayList<>();
            OrderFragment fragment;
            for(Pair<String, OrderOrGeneralModel> tabItem : tabItems){
                fragment   =   OrderFragment.newInstance(tabItem.first, tabItem.second);
                fragments.add(fragment);
            }
        }
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
    }

    private void setupTabStrip(){
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Serves the prebuilt fragments by index from the fragments list and takes page titles from
     * tabItems.
     */
    private class OrderPagerAdapter extends FragmentPagerAdapter{

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).first;
        }

        @Override
        public int getCount() {
            // The count comes from fragments while titles come from tabItems, so both lists must
            // keep the same length.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                // a NullPointerException while finishing the update is ignored
            }
        }
    }
}
