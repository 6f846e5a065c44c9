/*
 * A loading dialog that flips an image in 3D without end. show starts a 0 to 90 degree turn with
 * the next picture from IMAGES. When that turn ends it posts mAaction, which turns 90 to 180
 * degrees, and the end of that turn starts the next 0 to 90 turn with the following picture.
 * position counts the cycles and picks the picture, cycling through flower, love and wreath.
 */
package com.renvelor.aiyo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.renvelor.aiyo.R;

public class CustomProgressDialog extends Dialog {

	private ImageView imageview;
	private Context context = null;
	/**
	 * Index of the next picture. It goes up by one per cycle and is taken modulo IMAGES.length
	 * when read.
	 */
	private int position = 0;
	/**
	 * Length of each half turn in milliseconds, so each picture stays up for about 800 ms.
	 */
	private int dutationTime = 400;

	private static final int[] IMAGES = new int[] { R.drawable.flower, R.drawable.love, R.drawable.wreath};

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public CustomProgressDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * The only factory. It applies the CustomProgressDialog theme, the custom_progress_dialog
	 * layout and a centered window.
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog customProgressDialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.custom_progress_dialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	@Override
	public void show() {
		super.show();
		// Each show starts a chain at the current position, so showing the dialog again continues
		// the picture sequence.
		applyRotation(0, 90, position);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * @param start
	 *            开始翻转的角度
	 * @param end
	 *            结束翻转的角度
	 * @param i
	 *            要显示的图片序号
	 */
	private void applyRotation(float start, float end, final int i) {
		imageview = (ImageView) findViewById(R.id.rotate_image);
		// Example: position 4 gives 4 % 3 = 1, the second picture.
		imageview.setBackgroundResource(IMAGES[i % IMAGES.length]);
		position++;
		// The pivot is half the view's size. Before layout the size is 0, so a pivot of 60, 60 is
		// used instead.
		float centerX = imageview.getWidth() / 2.0f;
		float centerY = imageview.getHeight() / 2.0f;

		if (centerX == 0 && centerY == 0) {
			centerX = 60;
			centerY = 60;
		}

		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 310.0f, true);
		rotation.setDuration(dutationTime);
		// Speeds up toward the edge-on angle. The second half in mAaction slows down out of it.
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posted to the view's queue rather than run at once, so the next animation starts
				// after this one has fully ended.
				imageview.post(mAaction);
			}

		});
		imageview.startAnimation(rotation);

	}

	/* 模拟加载转动一个图片的动画 。*/
	Runnable mAaction = new Runnable() {
		@Override
		public void run() {

			float centerX = imageview.getWidth() / 2.0f;
			float centerY = imageview.getHeight() / 2.0f;
			// Create a new 3D rotation with the supplied parameter
			// The animation listener is used to trigger the next animation

			final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 180,
					centerX, centerY, 310.0f, false);
			rotation.setDuration(dutationTime);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Closes the loop. position has already been increased, so the next turn shows
					// the next picture.
					applyRotation(0, 90, position);
				}
			});
			imageview.startAnimation(rotation);
		}
	};
}
