/*
 * Shows one love test question with its answers, lets the user pick one and submits it. The detail
 * is fetched by id on creation, and its first entry fills the text and the answer list, whose
 * height is then set from its children. A submit needs a complete profile and a chosen answer. The
 * reply goes on to LoveTestResultActivity, and a Boolean true is posted on the EventBus before
 * this screen closes.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.LoveTestAnswerAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.LikeItem;
import com.renvelor.aiyo.bean.TestAnswer;
import com.renvelor.aiyo.bean.TestDetail;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class LoveTestDetailActivity extends BaseActivity {

	@ViewInject(R.id.test_content)
	private TextView testContent;
	@ViewInject(R.id.answer_listview)
	private ListView listView;
	private LoveTestAnswerAdapter answerAdapter;
	private String id;
	private String content;
	private TestDetail testDetail;
	/**
	 * From the "tryagain" extra, default 0. Only while it is 0 does a submission add to the user's
	 * test count.
	 */
	private int tryagain;
	Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.love_test_detail_activity);
		ViewUtils.inject(this);
		id = getIntent().getStringExtra("id");
		content = getIntent().getStringExtra("content");
		tryagain = getIntent().getIntExtra("tryagain", 0);
		setTitleBarName(getTextRes(R.string.love_test_list));
		loadDetailData(id);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int positon, long l) {
				// Taps are ignored until the detail has loaded and the adapter exists.
				if (answerAdapter != null) {
					answerAdapter.getItemPostion(positon);
				}
			}
		});
	}

	private void loadDetailData(String id) {
		showDialog();
		ApiClient.getInstance().getLoveTestDetail(activity, id, new CommonCallback(activity) {
			@Override
			public void doExtra() {
				updateUI(object.optJSONObject("data"));
			}

			@Override
			public void doElse() {
				LoveTestDetailActivity.this.dismissDialog();
			}
		});
	}

	/**
	 * Builds the views through the handler created with the activity, using only the first object
	 * of the "variables" array. If parsing yields null, the screen stays empty.
	 */
	private void updateUI(final JSONObject object) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				testDetail = TestDetail.parse(object.optJSONArray("variables").optJSONObject(0));
				if (testDetail != null) {
					testContent.setText(testDetail.getContent());
					answerAdapter = new LoveTestAnswerAdapter(testDetail.getAnswers(), activity,
							R.layout.love_test_answer_item);
					listView.setAdapter(answerAdapter);
					setListViewHeightBasedOnChildren(listView);
				}
			}
		});
	}

	@OnClick(R.id.btn_submit)
	public void clickSubmit(View view) {
		// A true result from checkIfCompleteUserInfo shows the complete-profile dialog instead of
		// submitting. A selected position of -1 means no answer was chosen.
		if (checkIfCompleteUserInfo()) {
			completeUserInfoAlertDialog(activity);
		} else if (answerAdapter != null) {
			int pos = answerAdapter.getSelectedPosition();
			if (pos != -1) {
				TestAnswer answer = answerAdapter.getItem(pos);
				if (answer != null)
					commitTestResult(answer, testDetail.getGid());
			} else {
				toast("您还没有选择哦", true);
			}
		}
	}

	/**
	 * 上传测试结果
	 */
	private void commitTestResult(final TestAnswer answer, String gid) {
		ApiClient.getInstance().uploadTestResult(activity, gid, answer.getId(), new CommonCallback(activity) {
			@Override
			public void doExtra() {
				try {
					JSONObject data = object.optJSONObject("data");
					List<LikeItem> likeItems = LikeItem.parse(data.optJSONArray("srmembers"));
					Gson gson = new Gson();
					Intent intent = new Intent(activity, LoveTestResultActivity.class);
					// The result screen gets this screen's id as "gid", while the upload used
					// testDetail's gid. The matched members are sent as a JSON string built by
					// Gson.
					intent.putExtra("gid", id);
					intent.putExtra("content", content);
					intent.putExtra("answer", answer);
					intent.putExtra("nextGid", data.optString("next_gid"));
					intent.putExtra("ln", data.optInt("l_n"));
					intent.putExtra("srmembers", gson.toJson(likeItems));
					startActivity(intent);
					EventBus.getDefault().post(true);
					// The user's test count is stored as a string, so "4" becomes "5". An empty
					// value is left as it is, and the user object is posted on the EventBus and
					// saved either way.
					if (tryagain == 0) {
						UserInfo ui = getUserInfo();
						if (!StringUtils.isEmpty(ui.getTests())) {
							int testNum = Integer.parseInt(ui.getTests());
							ui.setTests(String.valueOf(testNum + 1));
						}
						EventBus.getDefault().post(ui);
						saveUserInfo(ui);
					}
					LoveTestDetailActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public interface LoveTestCallback {
		public void getItemPostion(int index);
	}
}
