/*
 * Dialog-styled red packet screen whose content depends on the red_type extra. Type 2 shows two
 * instruction texts with tappable links and copy buttons for the id and the code. Types 0 and 1
 * show a single action button instead. Copy and link taps put a value on the clipboard and then
 * try to open the external app through launchApp. Type 0 broadcasts a login request and closes;
 * type 1 opens the app and then calls RedPacketOpener.
 */
package com.yn.rebate.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.miaoquanmao.R;
import com.common.cliplib.util.ClipboardUtil;
import com.yn.rebate.util.RedPacketOpener;
import com.torvovex.helper.activity.BaseActivity;
import com.torvovex.helper.utils.ScreenUtils;

public class RedPackageActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra keys. The id and the code are strings and may be null; the type defaults to 0
     * when absent.
     */
    public static final String EXTRA_WECHAT_ID      =   "novice_wechat_id";
    public static final String EXTRA_RED_CODE       =   "novice_red_code";
    public static final String EXTRA_RED_TYPE       =   "novice_red_type";

    private TextView infoOneTv, infoTwoTv, openLayout;
    private LinearLayout notOpenLayout;

    private String wechatId, redCode;
    private int redType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.ManualGuideTheme);
        setContentView(R.layout.activity_red_package);
        wechatId        =   getIntent().getStringExtra(EXTRA_WECHAT_ID);
        redCode         =   getIntent().getStringExtra(EXTRA_RED_CODE);
        redType         =   getIntent().getIntExtra(EXTRA_RED_TYPE, 0);
        initViews();
    }

    private void initViews(){
        infoOneTv       =   (TextView)findViewById(R.id.novice_red_package_tv_one);
        infoTwoTv       =   (TextView)findViewById(R.id.novice_red_package_tv_two);
        openLayout      =   (TextView)findViewById(R.id.float_open_layout);
        notOpenLayout   =   (LinearLayout)findViewById(R.id.float_not_open_layout);

        // Each branch shows one of the two layouts. A type other than 0, 1 or 2 leaves both
        // layouts as inflated, while the click listeners below are still attached.
        if(redType == 2){
            notOpenLayout.setVisibility(View.VISIBLE);
            openLayout.setVisibility(View.GONE);
            // The string's placeholder receives an HTML anchor around the value. Html.fromHtml
            // turns that anchor into a URLSpan, which setCopyLinks then replaces with a
            // CopyClickableSpan.
            infoOneTv.setText(toSpanned(String.format(getString(R.string.novice_red_package_info_one), "<a href='toApp'>" + wechatId + "</a>")));
            infoTwoTv.setText(toSpanned(String.format(getString(R.string.novice_red_package_info_two), "<a href='toApp'>" + redCode + "</a>")));
            // The true flag makes the first text's link copy the id. The second text's link copies
            // the code.
            setCopyLinks(infoOneTv, true);
            setCopyLinks(infoTwoTv, false);
        }else if(redType == 0){
            notOpenLayout.setVisibility(View.GONE);
            openLayout.setVisibility(View.VISIBLE);
            openLayout.setText("请登录后立即领取");
        }else if(redType == 1){
            notOpenLayout.setVisibility(View.GONE);
            openLayout.setVisibility(View.VISIBLE);
            openLayout.setText("立即去微信领取");
        }

        // All four click targets go to onClick, which tells them apart by view id.
        findViewById(R.id.float_open_layout).setOnClickListener(this);
        findViewById(R.id.close_bt).setOnClickListener(this);
        findViewById(R.id.copy_one).setOnClickListener(this);
        findViewById(R.id.copy_two).setOnClickListener(this);
    }

    /**
     * 使textview中的超链接起作用
     *
     * @param tv
     */
    private void setCopyLinks(TextView tv, boolean copyWechat) {
        // Required for ClickableSpan clicks to be delivered; set first, so the TextView keeps its
        // text as a Spannable and the links below are replaced.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();
        if(text instanceof Spannable){
            // Link spans are read from the original text and then re-added to a copy whose spans
            // were all cleared. Their offsets stay valid because the characters are identical.
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                // Each new span copies a value selected by copyWechat alone; the anchor's href is
                // stored but not used when the span is clicked.
                style.setSpan(new CopyClickableSpan(url.getURL(), copyWechat), sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(style);
        }
    }

    private Spanned toSpanned(String str){
        return Html.fromHtml(str);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_bt:
                finish();
                break;

            case R.id.copy_one:
                ClipboardUtil.copyText(RedPackageActivity.this, wechatId);
                Toast.makeText(getApplicationContext(), "成功复制微信号", Toast.LENGTH_SHORT).show();
                // The value is copied and its toast shown before the launch attempt, so a failed
                // launch still leaves the value on the clipboard.
                if(!launchApp("com.tencent.mm")){
                    Toast.makeText(getApplicationContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.copy_two:
                ClipboardUtil.copyText(RedPackageActivity.this, redCode);
                Toast.makeText(getApplicationContext(), "成功复制红包码", Toast.LENGTH_SHORT).show();
                if(!launchApp("com.tencent.mm")){
                    Toast.makeText(getApplicationContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.float_open_layout:
                // Type 0 sends a login-request broadcast and closes this screen. Type 1 calls
                // RedPacketOpener only after launchApp succeeds. Other types do nothing.
                if(redType == 0){
                    Intent intent = new Intent();
                    intent.setAction("com.android.action.GO_TO_LOGIN");
                    sendBroadcast(intent);
                    finish();
                }else if(redType == 1){
                    if(!launchApp("com.tencent.mm")){
                        Toast.makeText(getApplicationContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
                    }else{
                        RedPacketOpener.getInstance().show(wechatId, redCode);
                    }
                }
                break;
        }
    }


    /**
     * Link span that draws linked text in a fixed yellow, without underline and at 15sp. A tap
     * copies the id or the code, as chosen by copyWechat, and then tries to open the external app.
     */
    private class CopyClickableSpan extends ClickableSpan {

        private String url;
        private boolean copyWechat;

        CopyClickableSpan(String url, boolean copyWechat){
            this.url    =   url;
            this.copyWechat =   copyWechat;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FFE004"));
            ds.setUnderlineText(false);
            ds.setTextSize(ScreenUtils.spToPx(15.0F));
        }

        @Override
        public void onClick(View widget) {
            if(copyWechat){
                ClipboardUtil.copyText(RedPackageActivity.this, wechatId);
                Toast.makeText(getApplicationContext(), "成功复制微信号", Toast.LENGTH_SHORT).show();
            }else {
                ClipboardUtil.copyText(RedPackageActivity.this, redCode);
                Toast.makeText(getApplicationContext(), "成功复制红包码", Toast.LENGTH_SHORT).show();
            }
            if(!launchApp("com.tencent.mm")){
                Toast.makeText(getApplicationContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true only when startActivity returns normally. Any exception raised while resolving
     * the launch intent or starting it is swallowed and reported as false.
     */
    private boolean launchApp(String packageName){
        boolean success =   false;
        try {
            Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent);
            success =   true;
        } catch (Exception e) {
            // app not installed or cannot be launched
        }
        return success;
    }
}
