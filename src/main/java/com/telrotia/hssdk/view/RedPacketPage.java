/*
 * Builds a red-packet page inside a titleless dialog: it inflates the layout, looks up its views
 * by name through ResourceUtil, and attaches a list adapter. The adapter holds a fixed list of
 * four entries and inflates or reuses one row layout for each entry.
 */
package com.telrotia.hssdk.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telrotia.hssdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class RedPacketPage extends MyDiagFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The titleless feature must be requested before the dialog's content is set, so this
        // comes before the view is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = LayoutInflater.from(getActivity()).inflate(
                ResourceUtil.getLayoutId(getActivity().getApplicationContext(),
                        "red_packet_page"),
                container, false);
        initRedPackPage(rootView);
        return rootView;
    }

    /**
     * 初始化红包充值页面
     */
    private  void initRedPackPage(View view){
        TextView serverId = (TextView) view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"server_id"));
        TextView roleName = (TextView) view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"role_name"));
        TextView roleLeve = (TextView) view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"role_leve"));
        TextView totalMoney = (TextView) view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"total_money"));
        TextView djsTime = (TextView) view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"djs_time"));
        TextView djRedPacket = (TextView) view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"dj_red_packet"));
        TextView czRedPacket = (TextView) view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"cz_red_packet"));
        ListView djListView = (ListView) view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"dj_listView"));
        RadioButton red_packet = (RadioButton) view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"red_packet"));


        // The adapter gets the activity as its context, which it uses to inflate rows and to
        // resolve ids by name.
        RedPacketAdapter redPacketAdapter = new RedPacketAdapter(getActivity());
        djListView.setAdapter(redPacketAdapter);


    }

    /**
     * An inner, non-static class, so each adapter keeps a reference to the enclosing fragment.
     */
    public class RedPacketAdapter extends BaseAdapter{

        private List<String> mData;//动态数组 存放数据
        private Context context;//上下文对象

        public RedPacketAdapter(Context ctx){
            context=ctx;
            // Four identical entries, so getCount returns 4 and the list shows four rows.
            mData=new ArrayList<String>();
            mData.add("1");
            mData.add("1");
            mData.add("1");
            mData.add("1");
        }
        @Override
        public int getCount() {
            return mData.size();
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
            // A row recycled by the ListView is reused as is, and only a null one is inflated; it
            // is not attached to the parent (false) because the list adds it itself.
            if (convertView == null) {//如果未初始化导入布局
                convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,"item_red_packet"), parent, false);
            }
           // Ids are resolved by name through the context on every call, for both new and recycled
           // rows.
           ImageView iconRed = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "icon_red"));
            TextView addMoney = (TextView) convertView.findViewById(ResourceUtil.getId(context, "add_money"));
            TextView addContent = (TextView) convertView.findViewById(ResourceUtil.getId(context, "add_content"));
            Button statusBtn = (Button) convertView.findViewById(ResourceUtil.getId(context, "status_btn"));

            return convertView;
        }
    }
}
