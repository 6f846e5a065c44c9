/*
 * Draws a rim circle, a coloured arc over it and a centred label, fitted inside the padding. In
 * progress mode the arc starts at the top and sweeps clockwise by progress degrees. In spin mode a
 * 90-degree arc moves forward 10 degrees per frame. onDraw asks for the next frame itself until
 * setProgress or stopSpinning clears spinning. progress is the sweep in one mode and the arc's
 * rotation in the other.
 */
package com.renvelor.aiyo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: a rim, a bar over it and centred text. setProgress takes degrees (0..360);
 * spin() turns a fixed arc until stopSpinning().
 */
public class ProgressWheel extends View {
	/**
	 * Ten degrees per frame gives 36 frames for a full turn.
	 */
	private static final int SPIN_ARC = 90, SPIN_STEP = 10;

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private String text = "";
	private int progress;
	private boolean spinning;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(4 * density);
		rimPaint.setColor(Color.parseColor("#DDDDDD"));
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(4 * density);
		barPaint.setColor(Color.parseColor("#FF6A6A"));
		textPaint.setColor(Color.BLACK);
		// scaledDensity makes the text follow the user's font size setting.
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		invalidate();
	}

	public void setRimColor(int color) {
		rimPaint.setColor(color);
		invalidate();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	/** @param degrees 0..360 of the circle to fill */
	public void setProgress(int degrees) {
		// A progress value ends spinning.
		spinning = false;
		progress = degrees;
		invalidate();
	}

	public void spin() {
		// The spin starts from the current progress value as its rotation.
		spinning = true;
		invalidate();
	}

	public void stopSpinning() {
		spinning = false;
		// Resetting to 0 makes a later spin start at the top, and a later draw shows no arc.
		progress = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = rimPaint.getStrokeWidth() / 2;
		bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning) {
			// Canvas angle 0 is at 3 o'clock, so subtracting 90 starts at 12 o'clock; with
			// progress 0 the arc runs from the top to the right side.
			canvas.drawArc(bounds, progress - 90, SPIN_ARC, false, barPaint);
			// The modulo keeps the angle within 0..350: 350 + 10 gives 0.
			progress = (progress + SPIN_STEP) % 360;
			postInvalidateOnAnimation();
		} else {
			// Progress 180 fills the right half, from top to bottom.
			canvas.drawArc(bounds, -90, progress, false, barPaint);
		}
		// ascent is negative, so subtracting half of descent plus ascent places the baseline so
		// the glyphs sit centred on the circle's middle.
		float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, bounds.centerX(), y, textPaint);
	}
}
