package com.renvelor.aiyo.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvelor.aiyo.R;

/**
 * Shows a web page: extra "url" is the address and "title" the title-bar text. Links open in
 * the same view.
 */
public class CommonWebView extends BaseWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_name)).setText(getIntent().getStringExtra("title"));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		loadData();
	}

	@Override
	public void loadData() {
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public int getLayoutRes() {
		return R.layout.webview_content_activity;
	}

	@Override
	public int getActivityTitleRes() {
		return R.string.string_null;
	}

	/** No template: the page comes from its address. */
	@Override
	public String getTemplateFileName() {
		return null;
	}

	@Override
	public String getData(String type) {
		return null;
	}
}
