/*
 * Shows the member's grade screen from four intent extras: level, level name, current points and
 * points still needed. onCreate copies the extras into fields, inflates the layout, sets up the
 * toolbar and then calls initViews. initViews binds the views, wires the explanation button and
 * ends with updateViews, which reads the fields to fill the texts and highlight icons. The extras
 * must be read before initViews runs, because updateViews uses them and nothing refreshes them
 * later.
 */
package com.yn.rebate.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.helper.activity.BaseActivity;
import com.torvovex.helper.activity.BrowserActivity;
import com.torvovex.helper.utils.StatusBarUtils;

public class GradeDetailActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate. When a key is absent, level defaults to 1, integral to
     * 0, next_integral to -1 and level_name to null.
     */
    public static final String EXTRA_LEVEL      =   "level";
    public static final String EXTRA_LEVEL_NAME =   "level_name";
    public static final String EXTRA_INTEGRAL   =   "integral";
    public static final String EXTRA_NEXT_INTEGRAL      =   "next_integral";

    private TextView levelInfoTv, upgradeConditionTv, privilegeTvOne, privilegeTvFive;
    private ImageView privilegeImgOne, privilegeImgTwo, privilegeImgThree, privilegeImgFour, privilegeImgFive;
    private ImageView levelOneImg, levelTwoImg, levelThreeImg, levelFourImg, levelFiveImg;

    /**
     * Set only once, from the launching intent, and read only by updateViews, so the screen shows
     * the launch values and never changes afterwards.
     */
    private int level, integral, nextIntegral;
    private String levelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are read before setContentView and initViews because updateViews, reached through
        // initViews, formats them straight into the texts.
        level       =   getIntent().getIntExtra(EXTRA_LEVEL, 1);
        levelName   =   getIntent().getStringExtra(EXTRA_LEVEL_NAME);
        integral    =   getIntent().getIntExtra(EXTRA_INTEGRAL, 0);
        nextIntegral=   getIntent().getIntExtra(EXTRA_NEXT_INTEGRAL, -1);
        setContentView(R.layout.activity_grade_detail);
        // Colours the status bar with colorPrimary over the decor view before the toolbar is set
        // up.
        StatusBarUtils.setStatusBarColor(this, (ViewGroup)getWindow().getDecorView(), true, R.color.colorPrimary);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");//设置标题为空字符串,这样标题栏就会没有内容显示
        // The toolbar's navigation icon closes the screen and returns to the caller.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GradeDetailActivity.this.finish();
            }
        });
        // Must run after setContentView, since every findViewById inside it needs the inflated
        // layout.
        initViews();
    }

    private void initViews(){
        levelInfoTv             =   (TextView)findViewById(R.id.level_ingo_tv);
        upgradeConditionTv      =   (TextView)findViewById(R.id.upgrade_need_condition);
        privilegeTvOne          =   (TextView)findViewById(R.id.privilege_tv_one);
        privilegeTvFive         =   (TextView)findViewById(R.id.privilege_tv_five);

        TextView levelTipTv     =   (TextView)findViewById(R.id.textView3);
        // The app name is passed three times so that up to three placeholders in level_tip all
        // receive it. A format string with more placeholders than that would throw at this call.
        levelTipTv.setText(String.format(getString(R.string.level_tip), getString(R.string.app_name),
                getString(R.string.app_name), getString(R.string.app_name)));
        levelOneImg             =   (ImageView)findViewById(R.id.level_one_img);
        levelTwoImg             =   (ImageView)findViewById(R.id.level_two_img);
        levelThreeImg           =   (ImageView)findViewById(R.id.level_three_img);
        levelFourImg            =   (ImageView)findViewById(R.id.level_four_img);
        levelFiveImg            =   (ImageView)findViewById(R.id.level_five_img);

        privilegeImgOne         =   (ImageView)findViewById(R.id.privilege_img_one);
        privilegeImgTwo         =   (ImageView)findViewById(R.id.privilege_img_two);
        privilegeImgThree       =   (ImageView)findViewById(R.id.privilege_img_three);
        privilegeImgFour        =   (ImageView)findViewById(R.id.privilege_img_four);
        privilegeImgFive        =   (ImageView)findViewById(R.id.privilege_img_five);

        // Opens the level explanation page in the helper's in-app browser, passing a fixed page
        // title.
        findViewById(R.id.explain_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.start(GradeDetailActivity.this,
                        "http://rebate.example/member-level",
                        "会员等级说明");
            }
        });

        // Runs last so that every view field it touches is already bound.
        updateViews();
    }

    /**
     * Fills the texts and icons from the intent values. For example, level 3, integral 120 and
     * nextIntegral 80 give "LV3" plus the name, the sentence with 120 and 80, the LV3 badge
     * selected and all five privilege icons selected.
     */
    private void updateViews(){
        // If level_name was missing, string concatenation prints the literal "null" after the
        // level.
        levelInfoTv.setText("我的会员等级：LV"+level +"  "+levelName);
        // Every level except 5, including out-of-range values, shows the points sentence. A
        // missing next_integral prints as -1.
        if(level != 5){
            upgradeConditionTv.setText("当前积分"+integral + "，离升级还需"+nextIntegral + "个积分");
        }else{
            upgradeConditionTv.setText("您当前已为最高等级！");
        }

        // Only the current level's badge gets its selected drawable; the other four keep the
        // layout's images. A level outside 1 to 5 matches no case and leaves every icon and
        // privilege text as inflated.
        switch (level){
            // Level 1 sets all five privilege icons to their default drawables and the fifth
            // privilege text to a single word.
            case 1:
                levelOneImg.setImageResource(R.drawable.lv1_selected);
                privilegeTvOne.setText("推广级数\n0");
                privilegeTvFive.setText("无");
                privilegeImgOne.setBackgroundResource(R.drawable.level_default);
                privilegeImgTwo.setBackgroundResource(R.drawable.membei_activity_default);
                privilegeImgThree.setBackgroundResource(R.drawable.money_default);
                privilegeImgFour.setBackgroundResource(R.drawable.rebate_default);
                privilegeImgFive.setBackgroundResource(R.drawable.index_default);
                break;

            // Level 2 selects the first, second and fifth privilege icons and leaves the third and
            // fourth at default.
            case 2:
                levelTwoImg.setImageResource(R.drawable.lv2_selected);
                privilegeTvOne.setText("推广级数\n1");
                privilegeTvFive.setText("返利系数\n正常");
                privilegeImgOne.setBackgroundResource(R.drawable.level_selected);
                privilegeImgTwo.setBackgroundResource(R.drawable.membei_activity_selected);
                privilegeImgThree.setBackgroundResource(R.drawable.money_default);
                privilegeImgFour.setBackgroundResource(R.drawable.rebate_default);
                privilegeImgFive.setBackgroundResource(R.drawable.index_selected);
                break;

            // Levels 3, 4 and 5 select all five privilege icons and differ only in the badge and
            // the two privilege texts.
            case 3:
                levelThreeImg.setImageResource(R.drawable.lv3_selected);
                privilegeTvOne.setText("推广级数\n3");
                privilegeTvFive.setText("返利系数\n正常");
                privilegeImgOne.setBackgroundResource(R.drawable.level_selected);
                privilegeImgTwo.setBackgroundResource(R.drawable.membei_activity_selected);
                privilegeImgThree.setBackgroundResource(R.drawable.money_selected);
                privilegeImgFour.setBackgroundResource(R.drawable.rebate_selected);
                privilegeImgFive.setBackgroundResource(R.drawable.index_selected);
                break;

            case 4:
                levelFourImg.setImageResource(R.drawable.lv4_selected);
                privilegeTvOne.setText("推广级数\n6");
                privilegeTvFive.setText("返利系数\n加倍");
                privilegeImgOne.setBackgroundResource(R.drawable.level_selected);
                privilegeImgTwo.setBackgroundResource(R.drawable.membei_activity_selected);
                privilegeImgThree.setBackgroundResource(R.drawable.money_selected);
                privilegeImgFour.setBackgroundResource(R.drawable.rebate_selected);
                privilegeImgFive.setBackgroundResource(R.drawable.index_selected);
                break;

            case 5:
                levelFiveImg.setImageResource(R.drawable.lv5_selected);
                privilegeTvOne.setText("推广级数\n9");
                privilegeTvFive.setText("返利系数\n加倍");
                privilegeImgOne.setBackgroundResource(R.drawable.level_selected);
                privilegeImgTwo.setBackgroundResource(R.drawable.membei_activity_selected);
                privilegeImgThree.setBackgroundResource(R.drawable.money_selected);
                privilegeImgFour.setBackgroundResource(R.drawable.rebate_selected);
                privilegeImgFive.setBackgroundResource(R.drawable.index_selected);
                break;
        }
    }
}
