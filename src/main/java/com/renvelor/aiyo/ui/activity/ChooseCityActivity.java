/*
 * Shows a province and city picker and reports the choice over EventBus. onCreate injects the
 * views, wires the list listeners, then requests the city list. A successful response's data.place
 * array is parsed into provinces and set as the list adapter through the handler. Tapping a city
 * posts the selected Province and closes the screen, while the back button posts an all-empty
 * Province instead.
 */
package com.renvelor.aiyo.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.ChooseCityAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.bean.Province;
import com.renvelor.aiyo.ui.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * 选择城市
 * 
 */
public class ChooseCityActivity extends BaseActivity {

	@ViewInject(value = R.id.listview_province_city)
	private ExpandableListView listView;
	@ViewInject(value = R.id.title_name)
	private TextView titleName;

	private ChooseCityAdapter cityAdapter;
	List<Province> provinces;

	/**
	 * Built while the activity is created, so posted work runs on that thread's looper.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_city_activity);
		ViewUtils.inject(this);

		initViews();
		loadData();
	}

	private void loadData() {
		showDialog();
		ApiClient.getInstance().getLocalCities(activity, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, final JSONObject object,
					AjaxStatus status) {
				dismissDialog();
				// Only status 200 builds the adapter; any other code leaves the list empty and
				// cityAdapter null.
				if (200 == status.getCode()) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							provinces = Province.parse(object
									.optJSONObject("data").optJSONArray("place"));
							cityAdapter = new ChooseCityAdapter(
									ChooseCityActivity.this, provinces);
							listView.setAdapter(cityAdapter);
						}
					});
				}
			}
		});
	}

	private void initViews() {
		titleName.setText("选择城市");

		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group so at most one province stays open. This reads
				// cityAdapter, which is set only after a successful load.
				for (int i = 0; i < cityAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						listView.collapseGroup(i);
					}
				}
			}
		});
		
		listView.setOnChildClickListener( new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				Province ps = (Province) cityAdapter.getGroup(groupPosition);
				String pName = ps.getName();
				String cName = (String) cityAdapter.getChild(groupPosition, childPosition);
				Province choosePro ;
				// For these six names the group itself is the selection, so the first field is
				// empty. For example, group "上海" yields Province("", "上海", null), whichever child
				// was tapped. Any other group yields Province(province name, city name, null).
				if ("北京".equals(pName) || 
						"上海".equals(pName) || 
						"天津".equals(pName) ||
						"重庆".equals(pName) || 
						"香港".equals(pName) ||
						"澳门".equals(pName)  ) 
				{
					choosePro = new Province("", pName, null);
				}
				else 
				{
					choosePro = new Province(pName, cName, null);
				}
				toast(pName+cName, false);
				EventBus.getDefault().post(choosePro);
				finish();
				// Returning true marks the click as handled.
				return true;
			}
		});

	}

	@OnClick(value = { R.id.title_back })
    public void clickFinish(View v) {
        finishActivity();
    }
    
    private void finishActivity() {
		// Empty fields tell subscribers that nothing was chosen.
		Province province = new Province("", "", null);
		EventBus.getDefault().post(province);
		finish();
	}
}
