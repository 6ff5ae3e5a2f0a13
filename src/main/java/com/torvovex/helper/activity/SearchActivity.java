package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.miaoquanmao.R;
import com.torvovex.helper.coupon.CouponListFragment;
import com.torvovex.helper.network.data.CouponListModel;
import com.torvovex.helper.utils.StatusBarUtils;

/**
 * 优惠券搜索: a keyword box; each search shows a CouponListFragment for the keyword. Without an
 * act it searches the keyword (type 2) in category cat (0 = all); with an act it searches that
 * promotion (type 3, keyword as q).
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_ACT = "act";
    private static final String EXTRA_DSTATE = "dstate";

    private EditText searchEdit;
    private int cat;
    private String act;
    private int dstate;
    private boolean isCard;

    /**
     * @param fromSelect opened from a page that spans all categories; those callers pass cat 0,
     *                   so cat alone decides the scope
     * @param cat        category to search in, 0 for all
     * @param act        promotion to search in, or null
     * @param dstate     discount type of the results (1 = default, not sent)
     * @param isCard     show the results two per row
     */
    public static void start(Context ctx, boolean fromSelect, int cat, String act, int dstate, boolean isCard) {
        Intent intent = new Intent(ctx, SearchActivity.class);
        intent.putExtra(CouponListFragment.ARG_SEARCH_CAT, cat);
        intent.putExtra(EXTRA_ACT, act);
        intent.putExtra(EXTRA_DSTATE, dstate);
        intent.putExtra(CouponListFragment.ARG_IS_CARD, isCard);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.colorPrimary);
        Intent intent = getIntent();
        cat = intent.getIntExtra(CouponListFragment.ARG_SEARCH_CAT, 0);
        act = intent.getStringExtra(EXTRA_ACT);
        dstate = intent.getIntExtra(EXTRA_DSTATE, 1);
        isCard = intent.getBooleanExtra(CouponListFragment.ARG_IS_CARD, true);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_btn) {
            search();
        } else if (v.getId() == R.id.search_back) {
            finish();
        }
    }

    private void search() {
        String keyword = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(getApplicationContext(), "请输入搜索关键词", Toast.LENGTH_SHORT).show();
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

        CouponListModel model;
        if (TextUtils.isEmpty(act)) {
            model = new CouponListModel(2, cat, dstate);
        } else {
            model = new CouponListModel(3, act, cat);
        }
        // 每次搜索换一个新的结果列表
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_container, CouponListFragment.newInstance(keyword, model, isCard))
                .commitAllowingStateLoss();
    }
}
