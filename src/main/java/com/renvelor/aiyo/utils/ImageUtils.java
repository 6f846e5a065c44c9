package com.renvelor.aiyo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.renvelor.aiyo.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Loading, sampling, compressing and blurring pictures.
 */
public class ImageUtils {

	/** Loads url into imageView, cached in memory and on file; blur shows it blurred. */
	public static void loadNetWorkImageView(final Context context, ImageView imageView, String url, boolean blur) {
		AQuery aq = new AQuery(context);
		if (!blur) {
			aq.id(imageView).image(url, true, true, 0, R.drawable.default_image);
			return;
		}
		aq.id(imageView).image(url, true, true, 0, R.drawable.default_image, new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				if (bm != null) {
					iv.setImageBitmap(fastblur(context, bm, 15));
				}
			}
		});
	}

	/** A copy of a picture file sampled down to about 480x800; null when the file is missing or no picture. */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = sampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/** A drawable picture sampled down to about the given size. */
	public static Bitmap getSuitableBg(Context context, int width, int height, int drawableRes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
	}

	private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		return sample;
	}

	/** Writes bitmap as a JPEG into file, replacing it. */
	public static void compressBmpToFile(Bitmap bitmap, File file) {
		if (bitmap == null) {
			return;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/** A blurred copy of src: a box blur of the given radius, across and down. */
	public static Bitmap fastblur(Context context, Bitmap src, int radius) {
		Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		boxBlur(pix, w, h, radius, 1, w);
		boxBlur(pix, h, w, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Blurs `lines` lines of `len` pixels each; step separates pixels in a line, lineStep lines. */
	private static void boxBlur(int[] pix, int len, int lines, int r, int step, int lineStep) {
		int[] out = new int[len];
		int n = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			int[] sum = new int[4];
			for (int k = -r; k <= r; k++) {
				add(sum, pix[base + clamp(k, len) * step], 1);
			}
			for (int i = 0; i < len; i++) {
				out[i] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
				add(sum, pix[base + clamp(i + r + 1, len) * step], 1);
				add(sum, pix[base + clamp(i - r, len) * step], -1);
			}
			for (int i = 0; i < len; i++) {
				pix[base + i * step] = out[i];
			}
		}
	}

	private static void add(int[] sum, int p, int sign) {
		sum[0] += sign * (p >>> 24);
		sum[1] += sign * (p >> 16 & 0xff);
		sum[2] += sign * (p >> 8 & 0xff);
		sum[3] += sign * (p & 0xff);
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : i >= len ? len - 1 : i;
	}
}
