/*
 * Shows the user's bag in one ListView that switches between two adapters: integral goods and
 * activity tickets. onCreate wires the back and tab views, then starts both requests at once. Each
 * success callback parses the JSON with Gson and pushes the list into its own adapter, so the list
 * on screen fills in whenever its response arrives, in either order. The selected tab's text turns
 * #FFAC37 and the other tab's text turns black.
 */
package com.telrotia.hssdk.view;

import android.app.Activity;
import android.app.ListFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrotia.hssdk.entity.Bag;
import com.telrotia.hssdk.entity.BagScore;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.util.BagAdapter;
import com.telrotia.hssdk.util.BagScoreAdp;
import com.telrotia.hssdk.util.ResourceUtil;

import java.util.ArrayList;

public class BagActivity extends Activity {
    ListView bagListView;
    ListFragment listFragment1;
    ListFragment listFragment2;
    /**
     * Both adapters start with empty lists and live for the whole activity. setData replaces their
     * contents once a response arrives.
     */
    final BagAdapter baseAdapter1 = new BagAdapter(new ArrayList<>(), this);
    final BagScoreAdp baseAdapter2 = new BagScoreAdp(this, new ArrayList<>());

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "act_bag"));
        bagListView = findViewById(ResourceUtil.getId(getApplicationContext(), "bagListView"));
        TextView title = findViewById(ResourceUtil.getId(getApplicationContext(), "title"));
        View view = findViewById(ResourceUtil.getId(getApplicationContext(), "iv_back"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listFragment1 = new ListFragment();
        listFragment2 = new ListFragment();
        listFragment1.setListAdapter(baseAdapter1);
        listFragment2.setListAdapter(baseAdapter2);
        // The screen opens on the integral goods list, the same state btn1 selects.
        bagListView.setAdapter(baseAdapter2);
        title.setText("我的背包");
        TextView btn1 = findViewById(ResourceUtil.getId(getApplicationContext(), "btn1"));
        TextView btn2 = findViewById(ResourceUtil.getId(getApplicationContext(), "btn2"));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn2.setTextColor(Color.BLACK);
                btn1.setTextColor(Color.parseColor("#FFAC37"));
                // btn1 shows integral goods (baseAdapter2), and btn2 below shows tickets
                // (baseAdapter1). Swapping the adapter keeps data that has already loaded.
                bagListView.setAdapter(baseAdapter2);

            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn2.setTextColor(Color.parseColor("#FFAC37"));
                btn1.setTextColor(Color.BLACK);
                bagListView.setAdapter(baseAdapter1);

            }
        });

        // The two requests are independent because each callback writes only its own adapter.
        loadTickets();
        loadScoreGoods();

    }

    public void loadTickets() {
        HttpUtil.url("https://www.service.example/?ct=azmember&ac=myActivityTicketList").post(new HttpCallBack() {
            @Override
            public void onSuccess(String json, String desc) {
                // Only the success path is handled here. This class does not override failure, so
                // a failed request leaves the ticket list empty.
                Bag bagBeans = new Gson().fromJson(json, Bag.class);
                baseAdapter1.setData(bagBeans.getList());
            }

        });
    }

    public void loadScoreGoods() {
        HttpUtil.url("https://www.service.example/?ct=azmember&ac=myIntegralGoodsList").post(new HttpCallBack() {
            @Override
            public void onSuccess(String json, String desc) {
                BagScore bagBeans = new Gson().fromJson(json, BagScore.class);
                // Same flow as the tickets, using BagScore for the integral goods list.
                baseAdapter2.setData(bagBeans.getList());
            }


        });
    }


}
