/*
 * A serializable record of one image: its id, thumbnail and full paths, and whether it is
 * selected.
 */
package com.renvelor.aiyo.ui.activity.album;

import java.io.Serializable;

/**
 * 图片对象
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;

}
