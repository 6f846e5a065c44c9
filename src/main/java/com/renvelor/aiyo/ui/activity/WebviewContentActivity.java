/*
 * Loads a text page from a URL and shows it through BaseWebViewActivity's HTML template. The
 * "title" extra picks both the heading and the JSON field holding the content: "about_us" reads
 * data.about_us.value and "deal_service" reads data.deal.
 */
package com.renvelor.aiyo.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;

import org.json.JSONObject;

/**
 * @description 通用界面展示文本内容的webView控件
 */
public class WebviewContentActivity extends BaseWebViewActivity {
	String url, titleFlag, detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		titleFlag = getIntent().getStringExtra("title");
		if ("about_us".equals(titleFlag)) {
			((TextView) findViewById(R.id.title_name)).setText("关于我们");
		} else if ("deal_service".equals(titleFlag)) {
			((TextView) findViewById(R.id.title_name)).setText("服务条款");
		}
		loadData();
	}

	@Override
	public void loadData() {
		showDialog();
		ApiClient.getInstance().getDetailContent(activity, url,
				new CommonCallback(activity) {
					@Override
					public void doExtra() {
						JSONObject data = object.optJSONObject("data");
						// Any other flag leaves detail unchanged, so updateUI receives null on a
						// first load.
						if ("about_us".equals(titleFlag)) {
							JSONObject about = data.optJSONObject("about_us");
							detail = about.optString("value");
						} else if ("deal_service".equals(titleFlag)) {
							detail = data.optString("deal");
						}
						updateUI(detail);
					}

					@Override
					public void doElse() {
						dismissDialog();
					}
				});
	}

	@Override
	public int getLayoutRes() {
		return R.layout.webview_content_activity;
	}

	@Override
	public int getActivityTitleRes() {
		return R.string.string_null;
	}

	@Override
	public String getTemplateFileName() {
		return "about_detail_templates.txt";
	}

	@Override
	public String getData(String content) {
		// String.format puts the content where the template's format placeholder sits.
		return String.format(template, content);
	}

}
