package com.torvovex.helper.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.utils.AlibcTradeHelper;

import java.util.List;

import org.xutils.x;

/**
 * 优惠券列表，每行一个商品；点击用淘宝打开领券链接
 */
public class CouponListAdapter2 extends BaseListAdapter<CouponModel> {

    private Activity activity;

    public CouponListAdapter2(Activity activity, List<CouponModel> items) {
        super(activity);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.coupon_list_item2, parent, false);
            holder = new ViewHolder();
            holder.pic = (ImageView) convertView.findViewById(R.id.coupon_item_pic);
            holder.title = (TextView) convertView.findViewById(R.id.coupon_item_good_title);
            holder.couponPrice = (TextView) convertView.findViewById(R.id.coupon_item_coupon_price);
            holder.price = (TextView) convertView.findViewById(R.id.coupon_item_good_price);
            holder.oldPrice = (TextView) convertView.findViewById(R.id.coupon_item_good_old_price);
            // 原价加删除线
            holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CouponModel item = items.get(position);
        x.image().bind(holder.pic, CouponListAdapter.ensureHttp(item.getPic()).replace("75x75", "260x260"));
        holder.title.setText(item.getTitle());
        holder.couponPrice.setText(String.format(context.getString(R.string.coupon_price), item.getCouponcount()));
        holder.price.setText(CouponListAdapter.priceFormat.format(item.getPrice()));
        holder.oldPrice.setText("￥" + CouponListAdapter.priceFormat.format(item.getOldprice()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 与 CouponListAdapter 打开领券链接时一样带上 ky 参数；链接为空时由 AlibcTradeHelper 提示
                String url = item.getLongurl();
                AlibcTradeHelper.showAlibcTrade(activity, TextUtils.isEmpty(url) ? url : url + "&ky=AciHpe");
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView pic;
        TextView title;
        TextView couponPrice;
        TextView price;
        TextView oldPrice;
    }
}
