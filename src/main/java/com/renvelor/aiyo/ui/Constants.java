package com.renvelor.aiyo.ui;

/**
 * Folder and file names under external storage (IMAGE_CACHE_FOLDER_NAME, AD_LOCAL_PICTURE) and under
 * FileOperator.getPath (DB_FOLDER_NAME).
 */
public class Constants {
	public static final String	IMAGE_CACHE_FOLDER_NAME	= "aiyo/images";
	public static final String	DB_FOLDER_NAME			= "db";
	public static final String	AD_LOCAL_PICTURE		= IMAGE_CACHE_FOLDER_NAME + "/ad.jpg";
}
