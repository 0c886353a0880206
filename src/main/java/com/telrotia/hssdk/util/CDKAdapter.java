/*
 * Supplies CDK entries to the dialog's list: setData replaces the list and refreshes, and getView
 * puts each entry's name into a recycled or newly inflated row.
 */
package com.telrotia.hssdk.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrotia.hssdk.entity.CDKEntry;

import java.util.List;

/**
 * CDKListDialog 的 CDK 列表，每行显示 CDK 名称；选择和领取由对话框处理
 */
public class CDKAdapter extends BaseAdapter {
    private List<CDKEntry> data;
    private Context context;

    public CDKAdapter(List<CDKEntry> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setData(List<CDKEntry> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public CDKEntry getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids do not survive setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "li_cdk"), parent, false);
        }
        // Only the name is bound; the row gets no listeners of its own.
        TextView name = convertView.findViewById(ResourceUtil.getId(context, "cdk_name"));
        name.setText(getItem(position).getName());
        return convertView;
    }
}
