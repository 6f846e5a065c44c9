// Stand-in for UMeng social share SDK 4.x (com.umeng.socialize, not served by any registry): a platform's sign-in handler. Nothing here signs in.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
