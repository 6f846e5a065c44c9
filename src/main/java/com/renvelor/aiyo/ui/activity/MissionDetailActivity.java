/*
 * Loads the mission detail layout, injects its views, then creates an AppTitleBar for this
 * activity and sets its title to 任务详情.
 */
package com.renvelor.aiyo.ui.activity;

import android.os.Bundle;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.widget.AppTitleBar;
import com.lidroid.xutils.ViewUtils;

public class MissionDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_detail);
        ViewUtils.inject(this);

        initViews();
    }

    private void initViews() {
        // The bar is built from this activity rather than looked up from the layout.
        AppTitleBar titleBar = new AppTitleBar(activity);
        titleBar.setTitleBarName("任务详情");
    }
}
