/*
 * Holds the four values a share sends, set and read through plain getters and setters with no
 * checks, so each field stays null until set.
 */
package com.renvelor.aiyo.bean;

/**
 * What a share sends; imageUrl may be one of the UMengShare sentinels.
 */
public class ShareData {
	private String title;
	private String content;
	private String imageUrl;
	/**
	 * Stored and returned exactly as given; nothing here fills it.
	 */
	private String tagetUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTagetUrl() {
		return tagetUrl;
	}

	public void setTagetUrl(String tagetUrl) {
		this.tagetUrl = tagetUrl;
	}
}
