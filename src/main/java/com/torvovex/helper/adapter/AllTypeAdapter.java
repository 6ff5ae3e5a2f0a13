package com.torvovex.helper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.helper.activity.CategoryDetailActivity;
import com.torvovex.helper.network.data.AllTypeBean;

import java.util.List;

/**
 * 首页分类格子；点击打开该分类的优惠券列表
 */
public class AllTypeAdapter extends BaseListAdapter<AllTypeBean> {

    public AllTypeAdapter(Activity activity, List<AllTypeBean> types) {
        super(activity);
        this.items = types;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.all_type_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.all_type_icon);
            holder.name = (TextView) convertView.findViewById(R.id.all_type_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AllTypeBean bean = items.get(position);
        holder.icon.setImageResource(bean.getDrawableRes());
        holder.name.setText(bean.getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CategoryDetailActivity 读取 cat 与 title（title 不能为空）
                Intent intent = new Intent(context, CategoryDetailActivity.class);
                intent.putExtra("cat", bean.getId());
                intent.putExtra("title", bean.getName());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
