/*
 * Binds each order to an item_order_list row through a ViewHolder kept in the row's tag, putting
 * labels before the number, price and encouragement amount and showing title and status as given.
 */
package com.yn.rebate.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.helper.adapter.BaseListAdapter;
import com.yn.rebate.network.data.OrderListModel;
import com.yn.rebate.util.TimeFormatter;

import java.util.List;

/**
 * 订单列表：订单编号、下单时间、商品标题、付款金额、鼓励金、订单状态。
 */
public class OrderListAdapter extends BaseListAdapter<OrderListModel.OrderModel> {

    public OrderListAdapter(Activity activity, List<OrderListModel.OrderModel> items) {
        super(activity);
        // Held by reference; the caller's list is the adapter's data.
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled row is offered; recycled rows reuse the holder's six
        // views.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_order_list, parent, false);
            holder = new ViewHolder();
            holder.orderNumTv = (TextView) convertView.findViewById(R.id.order_item_num_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.order_item_time_tv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.order_item_title_tv);
            holder.priceTv = (TextView) convertView.findViewById(R.id.order_item_price_tv);
            holder.commissionTv = (TextView) convertView.findViewById(R.id.order_item_commission_tv);
            holder.statusTv = (TextView) convertView.findViewById(R.id.order_item_status_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderListModel.OrderModel item = items.get(position);
        holder.orderNumTv.setText("订单编号：" + item.getOrdernum());
        long millis = TimeFormatter.parseDateToMillis(item.getCreatetime());
        // A time that parses to a positive value is reformatted to yyyy-MM-dd HH:mm; otherwise the
        // raw createtime string is shown unchanged.
        holder.timeTv.setText(millis > 0 ? TimeFormatter.formatTime("yyyy-MM-dd HH:mm", millis) : item.getCreatetime());
        holder.titleTv.setText(item.getTitle());
        // Amounts are strings from the model and appear after ￥ exactly as received.
        holder.priceTv.setText("付款金额：￥" + item.getPrice());
        holder.commissionTv.setText("鼓励金：￥" + item.getCommission());
        // The status text is shown verbatim, with no mapping from codes.
        holder.statusTv.setText(item.getStatus());
        return convertView;
    }

    private static class ViewHolder {
        TextView orderNumTv, timeTv, titleTv, priceTv, commissionTv, statusTv;
    }
}
