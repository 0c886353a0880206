/*
 * Adapts a list of notices for a list view. The constructor starts with an empty list and requests
 * page 1 of up to 20 notices for the SDK's app id. On success the parsed list replaces the data
 * and the view refreshes. Each row shows a notice's release time and title, and tapping it opens
 * the notice URL in the SDK's web activity.
 */
package com.telrotia.hssdk.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrotia.hssdk.entity.NoticeEntry;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.view.FreeText;
import com.telrotia.hssdk.view.HSWebActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdp extends BaseAdapter {

    private Context context;
    private List<NoticeEntry.ListBean> data;

    public ActivityAdp(Context context) {
        this.context = context;
        // Starting empty makes getCount return 0 until the response arrives, so the adapter can be
        // bound immediately.
        data = new ArrayList<>();
        HttpUtil.url("https://www.sdk-host.example/mobile/appGame/getNewsPageList").add("appId", HSSDK.getAppid())
                .add("page", "1")
                .add("limit", "20")
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        NoticeEntry noticeEntry = new Gson().fromJson(data, NoticeEntry.class);
                        // The list is replaced, not merged, so the adapter holds only that single
                        // requested page.
                        ActivityAdp.this.data = noticeEntry.getList();
                        notifyDataSetChanged();
                    }
                });
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed; child views are still looked up
        // by resource name on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "list_item_notice"), parent, false);
        }
        NoticeEntry.ListBean bean = data.get(position);
        TextView tvTime = convertView.findViewById(ResourceUtil.getId(context, "tv_time"));
        TextView tiName = convertView.findViewById(ResourceUtil.getId(context, "ti_name"));
        FreeText tvNotice = convertView.findViewById(ResourceUtil.getId(context, "tv_notice"));
        tvNotice.setSolid(0);
        tvTime.setText(bean.getReleaseTime());
        tiName.setText(bean.getTitle());
        // The listener is set again on each bind, so a recycled row opens the URL of the notice
        // now at this position, not of the one it showed before.
        convertView.findViewById(ResourceUtil.getId(context, "parent")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HSWebActivity.start(context, "", bean.getUrl());
            }
        });
        return convertView;
    }
}
