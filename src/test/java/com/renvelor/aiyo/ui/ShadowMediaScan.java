package com.renvelor.aiyo.ui;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * The device's media scan that starting a camera with a file output runs (Intent converts the file
 * to a media URI through MediaStore.scanFile); Robolectric's media store has none, so here the file
 * stays the output.
 */
@Implements(MediaStore.class)
public class ShadowMediaScan {

	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
