// Stand-in for UMeng social share SDK 4.x (com.umeng.socialize, not served by any registry): the content shared to one platform.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
	private String content, title, targetUrl;
	private UMImage image;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}
}
