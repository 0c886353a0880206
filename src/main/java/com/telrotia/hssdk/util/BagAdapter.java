/*
 * Supplies bag items to an AdapterView: setData swaps the whole list and asks for a redraw, and
 * getView fills each row's name and time text, reusing recycled rows when offered.
 */
package com.telrotia.hssdk.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrotia.hssdk.entity.Bag;

import java.util.List;

/**
 * 背包中的活动券：名称与有效期
 */
public class BagAdapter extends BaseAdapter {
    private List<Bag.ListBean> data;
    private Context context;

    public BagAdapter(List<Bag.ListBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setData(List<Bag.ListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is shown as empty rather than failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public Bag.ListBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when setData replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when no recycled row is offered; otherwise the old row's texts are
        // overwritten below.
        if (convertView == null) {
            // The layout and view ids are looked up by name at runtime through ResourceUtil.
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "li_bag"), parent, false);
        }
        Bag.ListBean bean = getItem(position);
        ((TextView) convertView.findViewById(ResourceUtil.getId(context, "name"))).setText(bean.getName());
        ((TextView) convertView.findViewById(ResourceUtil.getId(context, "time"))).setText(bean.getTime());
        return convertView;
    }
}
