// Stand-in for UMeng social share SDK 4.x (com.umeng.socialize, not served by any registry): the factory of share services.
// Its share panel completes the share of the content the app built on the first platform of the panel:
// on the main thread after openShare returns, the listener hears onStart and then onComplete with code 200 (success).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMServiceFactory {

	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new Service();
			services.put(descriptor, service);
		}
		return service;
	}

	private static class Service implements UMSocialService {
		private final SocializeConfig config = new SocializeConfig();
		private final List<UMediaObject> media = new ArrayList<UMediaObject>();
		private String content;

		@Override
		public SocializeConfig getConfig() {
			return config;
		}

		@Override
		public void setShareContent(String content) {
			this.content = content;
		}

		@Override
		public boolean setShareMedia(UMediaObject m) {
			return media.add(m);
		}

		@Override
		public void openShare(Activity activity, final SocializeListeners.SnsPostListener listener) {
			final SHARE_MEDIA platform = config.getPlatforms().isEmpty() ? SHARE_MEDIA.WEIXIN : config.getPlatforms().get(0);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (listener == null)
						return;
					listener.onStart();
					listener.onComplete(platform, 200, new SocializeEntity());
				}
			});
		}
	}
}
