/*
 * Binds an activity's shared title bar: its back button finishes that activity through AppManager,
 * and its title text can be set.
 */
package com.renvelor.aiyo.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.ui.AppManager;

/**
 * 标题栏：返回按钮关闭当前界面，并可设置标题文字
 */
public class AppTitleBar {
	private TextView titleName;
	private ImageButton backImb;
	
	
	public AppTitleBar(final Activity activity){
		final View view = activity.findViewById(R.id.title_bar_layout);
		// Without a title_bar_layout both fields stay null, so setTitleBarName may only be called
		// on activities that include the bar.
		if(view!=null){
			this.backImb = (ImageButton) view.findViewById(R.id.return_imb);
			this.titleName = (TextView) view.findViewById(R.id.title_name);
			this.backImb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppManager.getAppManager().finishActivity(activity);
				}
			});
		}
	}
	
	public void setTitleBarName(String titleName){
		this.titleName.setText(titleName);
	}
}
