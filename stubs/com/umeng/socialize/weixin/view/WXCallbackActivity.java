// Stand-in for UMeng social share SDK 4.x (com.umeng.socialize, not served by any registry): the activity WeChat calls back (wxapi.WXEntryActivity). With no WeChat here it has nothing to handle and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
