/*
 * Binds coupons to a list two per row, where each row is a Pair whose second entry may be null,
 * and turns clicks into shopping pages or in-app screens. getView fills a recycled row and
 * attaches one CouponClickListener that sends each click by view id. A coupon click goes to
 * loadCouponUrl: a stored long url opens Taobao at once; otherwise a loading popup is shown, a
 * clip is loaded from a downloaded jar and asked to convert the id, and changeOverCallback closes
 * the popup and opens the result or shows a failure toast. The popup, its animated text and the
 * callbacks share the popupWindow and waitText fields.
 */
package com.torvovex.helper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.app.miaoquanmao.R;
import com.common.cliplib.AbstractClip;
import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.network.http.DLJar2SuccCallBack;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.ClipParseUtil;
import com.common.cliplib.util.JarFileUtil;
import com.common.cliplib.util.Jar2Manager;
import com.common.cliplib.util.TipViewController;
import com.common.cliplib.util.UserUtil;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.activity.BrowserActivity;
import com.torvovex.helper.activity.EChoicenessActiveActivity;
import com.torvovex.helper.network.data.AdModel;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.AdStaticParams;
import com.torvovex.helper.network.http.EncryptCommonResponse;
import com.torvovex.helper.utils.AlibcTradeHelper;
import com.torvovex.helper.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The context is cast to Activity for the popup and the trade pages, so this adapter must be built
 * with an Activity context.
 */
public class CouponListAdapter extends BaseListAdapter<Pair<CouponModel, CouponModel>> {

    /**
     * Static, so every adapter instance in the process shares one loaded clip. It stays null until
     * a load succeeds, and a failed load leaves it null, so the next click tries again.
     */
    private static AbstractClip loadingClip;
    /**
     * Holds the popup from the latest showLoadingPopup call; the close button or
     * changeOverCallback dismisses it.
     */
    private PopupWindow popupWindow;
    private ImageOptions imageOptions;
    /**
     * Only the value 11 matters in getView: with it, and elevenHidden false, row 0 shows the
     * eleven area layout.
     */
    private int areaType;
    private boolean elevenHidden;
    private boolean showHot;


    /**
     * The list reference is stored as given. The image options give covers a 3dp corner radius,
     * the image_cover drawable while loading and on failure, and FIT_XY scaling.
     */
    public CouponListAdapter(Context context, List<Pair<CouponModel, CouponModel>> items,
                             int areaType, boolean elevenHidden,boolean showHot) {
        super(context);
        this.items = items;
        this.areaType = areaType;
        this.elevenHidden = elevenHidden;
        this.showHot = showHot;
        imageOptions = new ImageOptions.Builder().setRadius(DensityUtil.dip2px(3)).setLoadingDrawableId(R.drawable.image_cover).setFailureDrawableId(R.drawable.image_cover).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
    }

    @Override
    public void appendItems(List<Pair<CouponModel, CouponModel>> items) {
        super.appendItems(items);
    }

    /**
     * Only swaps the list reference; the caller must still notify the adapter so the list redraws.
     */
    public void setPairs(List<Pair<CouponModel, CouponModel>> items) {
        this.items = items;
    }

    /**
     * Position is a row index, not a coupon index: row n holds the pair items.get(n). A holder
     * kept in the view's tag avoids repeated findViewById on recycled rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ItemViewHolder();
            convertView = getInflater().inflate(R.layout.coupon_list_item, null);
            viewHolder.elevenAreaLayout = convertView.findViewById(R.id.eleven_area_layout);
            viewHolder.hotLayout = convertView.findViewById(R.id.main_hot_layout);
            viewHolder.itemLayout1 = convertView.findViewById(R.id.coupon_list_item1);
            viewHolder.itemLayout2 = convertView.findViewById(R.id.coupon_list_item2);
            viewHolder.picImage1 = (ImageView) viewHolder.itemLayout1.findViewById(R.id.coupon_item_pic);
            viewHolder.title1 = (TextView) viewHolder.itemLayout1.findViewById(R.id.coupon_item_good_title);
            viewHolder.couponPrice1 = (TextView) viewHolder.itemLayout1.findViewById(R.id.coupon_item_coupon_price);
            viewHolder.price1 = (TextView) viewHolder.itemLayout1.findViewById(R.id.coupon_item_good_price);
            viewHolder.oldPrice1 = (TextView) viewHolder.itemLayout1.findViewById(R.id.coupon_item_good_old_price);
            // strike through the original price
            viewHolder.oldPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            viewHolder.picImage2 = (ImageView) viewHolder.itemLayout2.findViewById(R.id.coupon_item_pic);
            viewHolder.title2 = (TextView) viewHolder.itemLayout2.findViewById(R.id.coupon_item_good_title);
            viewHolder.couponPrice2 = (TextView) viewHolder.itemLayout2.findViewById(R.id.coupon_item_coupon_price);
            viewHolder.price2 = (TextView) viewHolder.itemLayout2.findViewById(R.id.coupon_item_good_price);
            viewHolder.oldPrice2 = (TextView) viewHolder.itemLayout2.findViewById(R.id.coupon_item_good_old_price);
            viewHolder.oldPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            viewHolder.elevenImage = (ImageView) convertView.findViewById(R.id.eleven_img);
            viewHolder.ninePieceImage = convertView.findViewById(R.id.nine_piece_img);
            viewHolder.twentyPieceImage = convertView.findViewById(R.id.twenty_piece_img);
            viewHolder.specialPriceImage = convertView.findViewById(R.id.special_price_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }
        // Both branches set visibility on purpose, because a recycled row keeps whatever state its
        // last position left behind.
        if (areaType == 11 && position == 0 && !elevenHidden) {
            viewHolder.elevenAreaLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.elevenAreaLayout.setVisibility(View.GONE);
        }
        if(position == 0 && showHot){
            viewHolder.hotLayout.setVisibility(View.VISIBLE);
        }else{
            viewHolder.hotLayout.setVisibility(View.GONE);
        }

        // The first coupon is dereferenced without a check, so each pair needs a non-null first;
        // only second may be null, as in the last row of an odd count.
        CouponModel item1 = items.get(position).first;
        CouponModel item2 = items.get(position).second;
        // A new listener per bind, shared by the banner, the three category images and both cells,
        // so a recycled view never keeps a listener tied to an old pair.
        CouponClickListener listener = new CouponClickListener(items.get(position));

        // Shows the first ad stored under key 3, which needs a non-empty list there. Motion 1 is
        // reported each time a row is bound, so scrolling a row back into view reports again.
        if (TorvoVexApp.adMap.size() != 0 && TorvoVexApp.adMap.get(3) != null) {
            viewHolder.elevenImage.setVisibility(View.VISIBLE);
            AdModel adModel = TorvoVexApp.adMap.get(3).get(0);
            x.image().bind(viewHolder.elevenImage, adModel.getImage(), imageOptions);
            notifyAdStatic(context, adModel.getId(), 1);
            listener.setAdModel(adModel);
        } else {
            viewHolder.elevenImage.setVisibility(View.GONE);
        }

        // Listeners are set even when the banner is hidden; a click with no ad model ends in the
        // "try later" toast.
        viewHolder.elevenImage.setOnClickListener(listener);
        viewHolder.ninePieceImage.setOnClickListener(listener);
        viewHolder.twentyPieceImage.setOnClickListener(listener);
        viewHolder.specialPriceImage.setOnClickListener(listener);

        x.image().bind(viewHolder.picImage1, ensureHttp(item1.getPic()).replace("75x75", "260x260"));
        viewHolder.title1.setText(item1.getTitle());
        viewHolder.couponPrice1.setText(String.format(context.getString(R.string.coupon_price),item1.getCouponcount()));
        // With the "0.00" format, 12.5 shows as "12.50" and 9 as "9.00"; the old price also gets
        // the yuan sign and the strike-through set at inflation.
        viewHolder.price1.setText(priceFormat.format(item1.getPrice()));
        viewHolder.oldPrice1.setText("￥" + priceFormat.format(item1.getOldprice()));
        viewHolder.itemLayout1.setOnClickListener(listener);

        // INVISIBLE rather than GONE keeps the empty cell's space in the row layout. Clearing the
        // click listener stops a recycled cell from opening a coupon that no longer belongs to it.
        if (item2 != null) {
            viewHolder.itemLayout2.setVisibility(View.VISIBLE);
            x.image().bind(viewHolder.picImage2, ensureHttp(item2.getPic()).replace("75x75", "260x260"));
            viewHolder.title2.setText(item2.getTitle());
            viewHolder.couponPrice2.setText(String.format(context.getString(R.string.coupon_price),item2.getCouponcount()));
            viewHolder.price2.setText(priceFormat.format(item2.getPrice()));
            viewHolder.oldPrice2.setText("￥" + priceFormat.format(item2.getOldprice()));
            viewHolder.itemLayout2.setOnClickListener(listener);
        } else {
            viewHolder.itemLayout2.setVisibility(View.INVISIBLE);
            viewHolder.itemLayout2.setOnClickListener(null);
        }
        return convertView;
    }

    // protocol-relative urls get an explicit scheme
    static String ensureHttp(String url) {
        return url.startsWith("//") ? "http:" + url : url;
    }

    /**
     * Posts the ad id, the current user's uid and a motion code; in this adapter 1 is sent when
     * the banner is bound and 2 when it is clicked. The reply is only logged and nothing goes back
     * to the caller.
     */
    public static void notifyAdStatic(final Context context, String id, final int motion) {
        AdStaticParams params = new AdStaticParams("http://api.coupon-app.example/api.php");
        params.setAction("notifyAdwords");
        params.setId(id);
        String uid = UserUtil.getInstance(context).getUid();
        params.setUid(uid);
        params.setMotion(motion);
        x.http().post(params, new SimpleCallback<EncryptCommonResponse>() {

            @Override
            public void onSuccess(EncryptCommonResponse respond) {
                handleResponse(respond);
            }

            // A null reply is logged under its own tag, so it is not read for success or message.
            public void handleResponse(EncryptCommonResponse respond) {
                if (respond == null) {
                    LogUtils.infoWithTag("AdStatic", "respond == null");
                } else {
                    LogUtils.info("AdStatic : " + respond.isSuccess() + " ; " + respond.getMsg());

                }
            }
        });
    }

    /**
     * Shared by every instance and used by getView for both current and old prices.
     */
    static final DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * While this is non-null, dotsAnimator keeps posting itself. Setting it to null ends the
     * animation at the next tick.
     */
    private TextView waitText;

    /**
     * Each call inflates a new full-screen popup over the activity's decor view and replaces
     * popupWindow. Outside touches are off, so the close button or changeOverCallback must dismiss
     * it.
     */
    private void showLoadingPopup() {
        View popupView = LayoutInflater.from(context).inflate(R.layout.jump_loading, null);
        waitText = (TextView) popupView.findViewById(R.id.wait_textview);
        // Posting starts the animation on the view's message queue; the runnable then re-posts
        // itself every 500 ms.
        waitText.post(dotsAnimator);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popupView.findViewById(R.id.close_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                waitText = null; // 停止"获取中..."动画
            }
        });
    }

    /**
     * Callers pass the coupon id as a string in url. A stored long url skips the popup and the
     * clip. Otherwise the clip is either the cached one, loaded from an existing jar, or loaded
     * after downloading the jar. Each path ends in changeOverCallback, either through the
     * conversion or directly with null.
     */
    private void loadCouponUrl(final String url, final boolean alibcCallBack, CouponModel coupon) {

        if (TextUtils.isEmpty(coupon.getLongurl())) {
            showLoadingPopup();
            if (loadingClip == null) {
                if (JarFileUtil.fileExists(Jar2Manager.getJarPath(context))) {
                    loadingClip = Jar2Manager.loadClip(context);
                    if (loadingClip != null) {
                        TipViewController.getInstance(loadingClip).loadingChangeForApp(url, alibcCallBack, false, changeOverCallback);
                    } else {
                        changeOverCallback.onSuccess(null, alibcCallBack); // 关闭加载框并提示获取失败
                    }
                } else {
                    Jar2Manager.downloadJar(context, new DLJar2SuccCallBack() {
                        @Override
                        public void onDownloadSuccess(String path) {
                            loadingClip = Jar2Manager.loadClip(context);
                            if (loadingClip != null) {
                                TipViewController.getInstance(loadingClip).loadingChangeForApp(url, alibcCallBack, false, changeOverCallback);
                            } else {
                                changeOverCallback.onSuccess(null, alibcCallBack);
                            }
                        }
                    });
                }
            } else {
                // Later clicks reuse the clip in memory and skip the file check and the download.
                TipViewController.getInstance(loadingClip).loadingChangeForApp(url, alibcCallBack, false, changeOverCallback);
            }
        } else {
            // The same suffix is added here and in changeOverCallback, so both paths open the same
            // form of url.
            openTaobao(coupon.getLongurl() + "&ky=AciHpe");
        }
    }

    /**
     * Always dismisses the popup and stops the animation first, whatever the result. A null
     * coupon, which the load-failure branches pass, or an empty long url ends in the failure
     * toast. Only a non-empty long url opens Taobao, and it then returns before the toast.
     */
    TipViewController.ChangeOverCallback changeOverCallback = new TipViewController.ChangeOverCallback() {
        @Override
        public void onSuccess(Coupon coupon, boolean isAlibc) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            if (waitText != null) {
                waitText = null;
            }
            if (coupon != null) {
                LogUtils.info("requestTwo onSuccess coupon.getLongurl " + coupon.getLongurl());
                if (!TextUtils.isEmpty(coupon.getLongurl())) {
                    openTaobao(coupon.getLongurl() + "&ky=AciHpe");
                    return;
                }
            }
            Toast.makeText(context.getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Starting at count 1, the text goes two dots, three dots, one dot, then repeats every 500 ms.
     * The counter lives in the shared runnable, so a later popup picks up the cycle where the last
     * one stopped.
     */
    Runnable dotsAnimator = new Runnable() {
        int count = 1;

        @Override
        public void run() {
            if (waitText != null) {
                switch (count % 3) {
                    case 0:
                        waitText.setText("获取中.");
                        break;
                    case 1:
                        waitText.setText("获取中..");
                        break;
                    case 2:
                        waitText.setText("获取中...");
                        break;
                }
                count++;
                waitText.postDelayed(dotsAnimator, 500);
            }
        }
    };

    /**
     * Holds the row's pair and, only when the banner was bound, its ad model. The clicked view's
     * id decides which of these is used.
     */
    class CouponClickListener implements View.OnClickListener {
        private Pair<CouponModel, CouponModel> coupon;
        private AdModel adModel;

        public CouponClickListener(Pair<CouponModel, CouponModel> coupon) {
            this.coupon = coupon;
        }

        public void setAdModel(AdModel adModel) {
            this.adModel = adModel;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The pair's first coupon serves cell 1 and its second serves cell 2. getView sets the
            // cell 2 listener only when second is non-null.
            if (id == R.id.coupon_list_item1) {
                loadCouponUrl(coupon.first.getId() + "", true, coupon.first);
            } else if (id == R.id.coupon_list_item2) {
                loadCouponUrl(coupon.second.getId() + "", true, coupon.second);
            } else if (id == R.id.eleven_img) {
                if (adModel == null) {
                    Toast.makeText(context, "请稍后再试...", Toast.LENGTH_LONG).show();
                } else {
                    // The click is reported as motion 2 before leaving. The Alibc helper is used
                    // only when Taobao is installed and the ad is marked as a Taobao ad; otherwise
                    // the url opens in BrowserActivity titled with the app name.
                    notifyAdStatic(context, adModel.getId(), 2);
                    if (ClipParseUtil.isTaobaoInstalled(context) && adModel.isTaobao()) {
                        AlibcTradeHelper.showAlibcTrade((Activity) context, adModel.getUrl());
                    } else {
                        BrowserActivity.start(context, adModel.getUrl(),context.getResources().getString(R.string.app_name));
                    }
                }
            } else if (id == R.id.nine_piece_img) {
                // The three category images differ only in the "act" extra passed to the same
                // activity.
                openActivity("9k9");
            } else if (id == R.id.twenty_piece_img) {
                openActivity("20k");
            } else if (id == R.id.special_price_img) {
                openActivity("tehui");
            }
        }
    }

    private void openActivity(String act) {
        Intent intent = new Intent(context, EChoicenessActiveActivity.class);
        intent.putExtra("act", act);
        context.startActivity(intent);
    }

    /**
     * An empty url gives a toast and opens nothing. The page opens with the native open type and
     * the taobao_scheme client type; the trade result or error code is only logged.
     */
    private void openTaobao(String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context.getApplicationContext(), "url为空", Toast.LENGTH_SHORT).show();
            return;
        }
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
        alibcShowParams.setClientType("taobao_scheme");
        AlibcTrade.show((Activity) context, new AlibcPage(url), alibcShowParams, null
                , null, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                        LogUtils.info("电商SDK成功 ： " + alibcTradeResult.toString());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        LogUtils.error("电商SDK出错,错误码=" + code + " / 错误消息=" + msg);
                    }
                });

    }

    /**
     * Views cached once per inflated row and kept as the row view's tag; getView resets every one
     * of them on each bind.
     */
    private static class ItemViewHolder {
        View hotLayout;
        View elevenAreaLayout;
        View itemLayout1;
        ImageView picImage1;
        TextView title1;
        TextView couponPrice1;
        TextView price1;
        TextView oldPrice1;
        View itemLayout2;
        ImageView picImage2;
        TextView title2;
        TextView couponPrice2;
        TextView price2;
        TextView oldPrice2;
        ImageView elevenImage;
        View ninePieceImage;
        View twentyPieceImage;
        View specialPriceImage;
    }
}
