/*
 * Holds one album's photos: its name, its list of items and a separate count field.
 */
package com.renvelor.aiyo.ui.activity.album;

import java.util.List;

/**
 * 封装一个相簿内的所有相片
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

}
