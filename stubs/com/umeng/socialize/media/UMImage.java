// Stand-in for UMeng social share SDK 4.x (com.umeng.socialize, not served by any registry): a shared picture, from a URL (or any text) or from a drawable.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
	private String url;
	private int resId;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
