// Stand-in for UMeng social share SDK 4.x (com.umeng.socialize, not served by any registry): the share service the app calls.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

public interface UMSocialService {
	SocializeConfig getConfig();

	void setShareContent(String content);

	boolean setShareMedia(UMediaObject media);

	void openShare(Activity activity, SocializeListeners.SnsPostListener listener);
}
