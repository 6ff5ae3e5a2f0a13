package com.torvovex.helper.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.helper.network.data.CouponModel;

import java.util.List;

import org.xutils.x;

/**
 * 首页精品推荐的横向卡片；点击由所在页面处理
 */
public class CouponGridAdapter extends BaseListAdapter<CouponModel> {


    public CouponGridAdapter(Activity activity, List<CouponModel> coupons) {
        super(activity);
        this.items = coupons;
    }

    public void setCoupons(List<CouponModel> coupons) {
        this.items = coupons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.coupon_grid_item, parent, false);
            holder = new ViewHolder();
            holder.pic = (ImageView) convertView.findViewById(R.id.coupon_grid_pic);
            holder.title = (TextView) convertView.findViewById(R.id.coupon_grid_title);
            holder.price = (TextView) convertView.findViewById(R.id.coupon_grid_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CouponModel item = items.get(position);
        x.image().bind(holder.pic, CouponListAdapter.ensureHttp(item.getPic()).replace("75x75", "260x260"));
        holder.title.setText(item.getTitle());
        holder.price.setText("￥" + CouponListAdapter.priceFormat.format(item.getPrice()));
        return convertView;
    }

    private static class ViewHolder {
        ImageView pic;
        TextView title;
        TextView price;
    }
}
