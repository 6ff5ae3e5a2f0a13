/*
 * Shows a three-page intro in a full-screen ViewPager. The first two pages share one layout with
 * different backgrounds, and the third holds the go button. Tapping go starts MainActivity and
 * finishes this screen. The adapter keeps the prebuilt views and attaches or detaches them as the
 * pager asks.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.app.miaoquanmao.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeV2Activity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private List<View> pages;
    private Button goButton;
    public static final String floatClickExtra = "isFloatClick";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        viewPager = (ViewPager) this.findViewById(R.id.in_viewpager);
        pages = new ArrayList<View>();

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Pages are inflated without a parent; they get one only when the adapter adds them to the
        // pager.
        RelativeLayout view01 = (RelativeLayout) layoutInflater.inflate(R.layout.welcome_item, null);
        view01.setBackgroundResource(R.drawable.welcome01);
        RelativeLayout view02 = (RelativeLayout) layoutInflater.inflate(R.layout.welcome_item, null);
        view02.setBackgroundResource(R.drawable.welcome02);
        RelativeLayout view03 = (RelativeLayout) layoutInflater.inflate(R.layout.welcome_03_item_v2, null);
        // The go button exists only on the third page, so onClick can match only that one id.
        goButton = (Button) view03.findViewById(R.id.go);
        goButton.setOnClickListener(this);
        pages.add(view01);
        pages.add(view02);
        pages.add(view03);
        viewPager.setAdapter(new WelcomePagerAdapter(pages));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.go) {
            // Finishing after the start keeps this intro out of the back stack.
            MainActivity.startMainActivity(this);
            WelcomeV2Activity.this.finish();
        }
    }

    public class WelcomePagerAdapter extends PagerAdapter {

        private List<View> items;

        public WelcomePagerAdapter(List<View> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the page view itself as the
            // key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view objects are reused each time a page is instantiated, so destroyItem
            // must remove them first. Adding a view that still has a parent throws
            // IllegalStateException.
            container.addView(items.get(position));
            return items.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(items.get(position));
        }

    }
}
