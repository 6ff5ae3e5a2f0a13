/*
 * Hosts a BrowserFragment under a toolbar with a text title. start packs the URL, title and touch
 * flag into extras; onCreate reads them back and creates the fragment only on a first launch,
 * reusing the system-restored fragment after recreation. Back first asks the fragment to step back
 * and closes the activity only when it can't.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.helper.fragment.BrowserFragment;
import com.torvovex.helper.utils.StatusBarUtils;

public class BrowserActivity extends BaseActivity {
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_REQUEST_URL = "extra_request_url";
    public  static final  String EXTRA_NEED_TOUCH="extra_need_touch";

    private String url;
    private String title;
    private boolean needTouch;
    private BrowserFragment fragment;

    public static void start(Context context, String url, String title) {
        // The short form always passes needTouch as false.
        start(context, url, title, false);
    }

    public static void start(Context context, String url, String title, boolean needTouch) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(EXTRA_REQUEST_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_NEED_TOUCH, needTouch);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise startActivity throws.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.colorPrimary);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // The action-bar title is blanked because the visible title is shown in the browser_title
        // TextView.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_REQUEST_URL);
        title = intent.getStringExtra(EXTRA_TITLE);
        // needTouch falls back to false when the extra is absent.
        needTouch = intent.getBooleanExtra(EXTRA_NEED_TOUCH, false);

        TextView browserTitle = (TextView) findViewById(R.id.browser_title);
        browserTitle.setText(title);
        if (savedInstanceState != null) { // 重建时沿用系统恢复的那个
            // The restored fragment must be looked up here because onBackPressed dereferences this
            // field.
            fragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        } else {
            fragment = BrowserFragment.newInstance(url, title, needTouch);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // goBackIfPossible returning true means the fragment consumed the back press; false lets
        // the activity close.
        if (!fragment.goBackIfPossible()) {
            super.onBackPressed();
        }
    }
}
