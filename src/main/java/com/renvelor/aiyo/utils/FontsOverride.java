package com.renvelor.aiyo.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontsOverride {

	/**
	 * Replaces the static Typeface field named staticTypefaceFieldName (e.g. "SERIF") with the font
	 * in assets; failures are only printed.
	 */
	public static void setDefaultFont(Context c, String staticTypefaceFieldName, String fontAssetName) {
		try {
			Typeface font = Typeface.createFromAsset(c.getAssets(), fontAssetName);
			Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			field.setAccessible(true);
			field.set(null, font);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
