/*
 * Shows the user's combined gem and key balance with a rules image, and opens the purchase screen.
 * The balance is reloaded on every onResume, so returning from PayAccountActivity shows the new
 * count, while a purchase event posted through EventBus shows a confirmation toast.
 */
package com.renvelor.aiyo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.ImageOptions;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.HomeData;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * @description 我的账户
 */
public class UserAccountActivity extends BaseActivity {

	@ViewInject(R.id.diamond_num)
	private TextView diamondNum;
	@ViewInject(R.id.title_name)
	private TextView titleName;
	@ViewInject(R.id.rule_state_image)
	private ImageView ruleStateImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_account);
		ViewUtils.inject(this);
		EventBus.getDefault().register(this);
		titleName.setText(getTextRes(R.string.string_my_account));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * Delivered on the main thread while the activity is registered; null events are ignored.
	 */
	public void onEventMainThread(PayAccountActivity.Item obj) {
		if (null != obj) {
			toast("您已成功购买" + obj.getC() + "颗宝石", true);
		}
	}

	@OnClick(R.id.turn_back)
	public void clickFinish(View v) {
		finish();
	}

	@OnClick(R.id.goto_buy)
	public void goBuy(View v) {
		skip(PayAccountActivity.class);
		// 友盟事件统计
		MobclickAgent.onEvent(activity, "BuyGems");
	}

	/**
	 * 获取用户账户宝石钥匙数
	 */
	private void loadData() {
		ApiClient.getInstance().myAccount(activity,
				new CommonCallback(activity) {
					@Override
					public void doExtra() {
						// gem and keys are copied into the cached HomeData for the current user
						// when one exists, keeping it in step with the server.
						int gem = object.optJSONObject("data")
								.optJSONObject("account").optInt("gem");
						int keys = object.optJSONObject("data")
								.optJSONObject("account").optInt("keys");
						HomeData data = readHomeDataByUid(getUserInfo());
						if (null != data) {
							data.setGem(gem);
							data.setKeys(keys);
							saveHomeDataByUid(data, getUserInfo());
						}
						// The label shows the sum, so 5 gems and 3 keys display "8".
						diamondNum.setText("" + (gem + keys));

						String txt = object.optJSONObject("data").optString("txt");
						// An empty txt leaves the rules image untouched.
						if (!StringUtils.isEmpty(txt)) {
							ImageOptions ops = new ImageOptions();
							// A ratio of Float.MAX_VALUE makes AQuery keep the image's own aspect
							// ratio; the image is cached on disk but not in memory.
							ops.ratio = Float.MAX_VALUE;
							ops.memCache = false;
							ops.fileCache = true;
							AppContext.aq.id(ruleStateImage).image("http://app.example/" + txt, ops);
						}
					}
				}, false);
	}
}
