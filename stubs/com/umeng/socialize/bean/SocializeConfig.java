// Stand-in for UMeng social share SDK 4.x (com.umeng.socialize, not served by any registry): the share panel's platforms and the SSO handlers set on it.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
	private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();

	public void removePlatform(SHARE_MEDIA... media) {
		platforms.removeAll(Arrays.asList(media));
	}

	public void setPlatformOrder(SHARE_MEDIA... media) {
		List<SHARE_MEDIA> order = new ArrayList<SHARE_MEDIA>(Arrays.asList(media));
		order.retainAll(platforms);
		platforms.removeAll(order);
		platforms.addAll(0, order);
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.add(handler);
	}

	/** No handler here starts an authorization activity, so none answers a request code. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
