/*
 * Shows HTML built from an asset template inside a WebView. onCreate applies the subclass layout,
 * configures the WebView and wires the back button to close the screen. updateUI later posts work
 * to the handler, which fills the template's format placeholder with the given text and loads the
 * result. Subclasses supply the layout, title, template file name and data methods.
 */
package com.renvelor.aiyo.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.ui.BaseActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public abstract class BaseWebViewActivity extends BaseActivity {
	public Handler handler = new Handler();
	
	WebView webView;
	/**
	 * Holds the raw text of the most recently read template, before formatting.
	 */
	String template;
	ImageButton btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutRes());
		initViews();
	}
	
	private void initViews(){
		webView = (WebView)findViewById(R.id.web_view);
		initWebView(webView);
		
		btnBack = (ImageButton)findViewById(R.id.return_imb);
		((TextView)findViewById(R.id.title_name)).setText(getActivityTitleRes());
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
			}
		});
	}
	
	private void initWebView(WebView webView){
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setScrollContainer(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setInitialScale(100);
		webView.getSettings().setLoadWithOverviewMode(true);
	}

	private String loadTempLateData(String input){
		InputStream is = null;
		try {
			is = getAssets().open(getTemplateFileName());
			int size = is.available();			
			byte[] bytes=new byte[size];
			
			// read byte by byte until the end of the stream
			int i = 0;
			byte b;
			while ((b = (byte)is.read()) != -1) {
				bytes[i++] = b;
			}
			template = new String(bytes, "UTF8");
			// The template is used as a format string, so a stray % in it throws and lands in the
			// catch below.
			return String.format(template, input);

		} catch (Exception ex) {
			// On any read or format failure the user sees a toast, the activity closes and null is
			// returned, so updateUI loads nothing.
			toast(getTextRes(R.string.data_parse_error), false);
			finish();

		} finally {
			try {
				if (is != null)
					is.close();

			} catch (Exception ex1) {
			}
		}
		return null;
	}

	public void updateUI(String input) {
		handler.post(new Runnable() {
			public void run() {
				String data = loadTempLateData(input);
				if(data != null){
					// Base64 encoding keeps characters such as # or % in the HTML from being read
					// as URL syntax by loadData.
					webView.loadData(Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),"text/html; charset=UTF-8","base64");
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exit();
	}
	
	private void exit(){
		finish();
	}
	
	public abstract void loadData();
	public abstract String getData(String type);
	public abstract int getLayoutRes();
	public abstract String getTemplateFileName();
	public abstract int getActivityTitleRes();
}
