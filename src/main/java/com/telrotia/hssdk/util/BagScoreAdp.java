/*
 * Supplies score-exchanged bag items to an AdapterView: setData replaces the list and refreshes,
 * and getView binds name, score and time into each row, inflating only when no recycled row is
 * given.
 */
package com.telrotia.hssdk.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrotia.hssdk.entity.BagScore;

import java.util.List;

/**
 * 背包中用积分兑换的物品：名称、所用积分与兑换时间
 */
public class BagScoreAdp extends BaseAdapter {
    private Context context;
    private List<BagScore.ListBean> data;

    public BagScoreAdp(Context context, List<BagScore.ListBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<BagScore.ListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public BagScore.ListBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions and are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Layout and view ids are resolved by name through ResourceUtil.
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "li_bag_score"), parent, false);
        }
        // The score is shown with the 积分 suffix, e.g. a score of 100 reads "100积分"; the time is
        // shown as delivered.
        BagScore.ListBean bean = getItem(position);
        ((TextView) convertView.findViewById(ResourceUtil.getId(context, "name"))).setText(bean.getName());
        ((TextView) convertView.findViewById(ResourceUtil.getId(context, "score"))).setText(bean.getScore() + "积分");
        ((TextView) convertView.findViewById(ResourceUtil.getId(context, "time"))).setText(bean.getTime());
        return convertView;
    }
}
