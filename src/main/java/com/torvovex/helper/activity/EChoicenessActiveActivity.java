/*
 * Shows one promotion's coupons as tabs with one coupon-list fragment per category. onCreate
 * requests the categories for the act extra and binds the views. A successful response with
 * categories turns each entry into a tab (name and numeric key) and a CouponListFragment, then
 * binds the pager and tab strip. A null, failed or errored response shows the no-data text. The
 * act returned by the server replaces the requested one and is passed to every fragment and to
 * search.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.torvovex.helper.coupon.CouponListFragment;
import com.torvovex.helper.network.data.ChoicenClassifyModel;
import com.torvovex.helper.network.data.CouponListModel;
import com.torvovex.helper.network.http.EChoicenClassifyParams;
import com.torvovex.helper.network.http.EChoicenClassifyResponse;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 双11活动优惠券页面
 */

public class EChoicenessActiveActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_ACT="act";

    private TextView noDataText;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private LinearLayout searchLayout;
    /**
     * This starts null and is set from each successful response; it is used for the fragments and
     * for search.
     */
    private String act;

    /**
     * Each pair holds a tab title and its category key, in server order.
     */
    private List<Pair<String,Integer>> tabs;
    private List<Fragment> fragments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eleven_coupon);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.colorPrimary);
        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // tabs must exist before the response arrives, since buildTabs appends to it.
        tabs = new ArrayList<>();
        // The callback uses views bound in initViews, so it relies on the response arriving after
        // onCreate has returned.
        loadCategories(getIntent().getStringExtra(EXTRA_ACT));

        initViews();
    }
    private void loadCategories(String act) {
        String url="http://coupon-api.example/api.php/index/Promo/cats";
        EChoicenClassifyParams param=new EChoicenClassifyParams(url);
        param.setAct(act);
        LogUtils.log("GET_COUPON_CHOICEN_URL url  " + param.toString());
        x.http().get(param,callback);
    }

    private org.xutils.common.Callback.CommonCallback<EChoicenClassifyResponse> callback = new SimpleCallback<EChoicenClassifyResponse>() {

        @Override
        public void onSuccess(EChoicenClassifyResponse result) {
            handleResponse(result);
        }
        public void handleResponse(EChoicenClassifyResponse response){
            if (response==null){
                noDataText.setVisibility(View.VISIBLE);
            }else {
                if (response.isState()){
                    act=response.getAct();
                    // A successful response with no categories leaves the no-data text as it was.
                    if ((response.getCatList()!=null)&&(response.getCatList().size()>0)){
                        noDataText.setVisibility(View.GONE);
                        buildTabs(response.getCatList());
                        setupViewPager();
                        bindTabStrip();
                    }
                }else {
                    noDataText.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            noDataText.setVisibility(View.VISIBLE);
        }
    };

    private void buildTabs(List<ChoicenClassifyModel> catList){
        for (int i=0;i<catList.size();i++){
            ChoicenClassifyModel model=catList.get(i);
            // The category key is converted to an Integer that later selects the fragment's
            // category.
            tabs.add(new Pair(model.getV(),Integer.valueOf(model.getK())));
        }
    }

    private void initViews() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.select_tabs);
        viewPager = (ViewPager) findViewById(R.id.select_view_pager);
        searchLayout = (LinearLayout) findViewById(R.id.select_search);
        noDataText=(TextView)findViewById(R.id.no_data_tv);
        searchLayout.setOnClickListener(this);
    }

    private void setupViewPager() {
        // Fragments are created only on the first call; later calls reuse them with a fresh
        // adapter.
        if (fragments == null) {
            fragments = new ArrayList<>();
            for (Pair<String,Integer> tab : tabs) {
                // Each fragment starts at page 1 with the current act and its tab's category key.
                Fragment fragment = CouponListFragment.newInstance(tab.first,new
                        CouponListModel(1,act,tab.second.intValue()),true);
                fragments.add(fragment);
            }
        }
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
    }

    private void bindTabStrip() {
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        // Search gets the act from the latest response, which is null until one succeeds.
        SearchActivity.start(this,true,0,act,1,true);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from tabs and the count from fragments, so the two lists must stay the
            // same length.
            return tabs.get(position).first;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            try{
                super.finishUpdate(container);
            }catch (NullPointerException nullPointerException){
                // NullPointerException during the update is ignored
            }
        }
    }
}
