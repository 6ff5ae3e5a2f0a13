/*
 * Binds each IncomeRankModel to an item_income_rank row, reusing recycled rows through a
 * ViewHolder stored in the row's tag; the data is the list passed to the constructor.
 */
package com.yn.rebate.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.helper.adapter.BaseListAdapter;
import com.yn.rebate.network.data.IncomeRankModel;
import com.yn.rebate.util.TimeFormatter;

import java.util.List;

/**
 * 赚钱榜列表：名次、昵称、获得时间、鼓励金。
 */
public class IncomeRankAdapter extends BaseListAdapter<IncomeRankModel> {

    public IncomeRankAdapter(Activity activity, List<IncomeRankModel> items) {
        super(activity);
        // The list is held, not copied, so changes made to it show after notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; the holder spares the four
        // lookups on later binds.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_income_rank, parent, false);
            holder = new ViewHolder();
            holder.rankTv = (TextView) convertView.findViewById(R.id.income_rank_num_tv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.income_rank_name_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.income_rank_time_tv);
            holder.moneyTv = (TextView) convertView.findViewById(R.id.income_rank_money_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IncomeRankModel item = items.get(position);
        // The rank comes only from the list order: position 0 shows 1.
        holder.rankTv.setText(String.valueOf(position + 1));
        holder.nameTv.setText(item.getNickname());
        // 一天以内显示“X分钟前”，更早的显示日期
        String timeStr = "";
        // A non-positive parse result leaves the time blank rather than showing the raw string.
        long millis = TimeFormatter.parseDateToMillis(item.getTime());
        if (millis > 0) {
            // The elapsed milliseconds go to formatRelativeTime; an empty result falls back to an
            // MM-dd HH:mm date.
            timeStr = TimeFormatter.formatRelativeTime(System.currentTimeMillis() - millis);
            if (TextUtils.isEmpty(timeStr)) {
                timeStr = TimeFormatter.formatTime("MM-dd HH:mm", millis);
            }
        }
        holder.timeTv.setText(timeStr);
        holder.moneyTv.setText("￥" + item.getMoney());
        return convertView;
    }

    private static class ViewHolder {
        TextView rankTv, nameTv, timeTv, moneyTv;
    }
}
