/*
 * Shows a full-screen list, filled by an ActivityAdp, under a fixed title, with a back control
 * that finishes the activity. The layout and view ids are looked up by name through ResourceUtil
 * rather than from generated constants.
 */
package com.telrotia.hssdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotia.hssdk.util.ActivityAdp;
import com.telrotia.hssdk.util.ResourceUtil;

public class PublicActivity extends Activity {

    ListView publicListView;
    ActivityAdp activityAdp;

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
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(),"public_frame"));

        publicListView  = (ListView) findViewById(ResourceUtil.getId(getApplicationContext(),"publicListView"));
        TextView mTitleText =  (TextView) findViewById(ResourceUtil.getId(getApplicationContext(),"title"));

        View v = findViewById(ResourceUtil.getId(getApplicationContext(),"iv_back"));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The adapter is given the application context, not this activity.
        activityAdp = new ActivityAdp(getApplicationContext());
        publicListView.setAdapter(activityAdp);

        // The title is fixed here and replaces whatever text the layout held.
        mTitleText.setText("公告");

    }
}
