package com.renvelor.aiyo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle filled with moving water up to a level of 0..1. setProgress may be called from any
 * thread.
 */
public class WaveView extends View {
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path circle = new Path();
	private final Path wave = new Path();
	private volatile float progress;
	private float phase;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		borderPaint.setColor(Color.parseColor("#FF6A8A"));
		wavePaint.setColor(Color.parseColor("#AAFF6A8A"));
	}

	/** @param progress fill level 0..1 */
	public void setProgress(float progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		float r = Math.min(w, h) / 2f;
		circle.reset();
		circle.addCircle(w / 2f, h / 2f, r, Path.Direction.CW);
		float level = progress;
		if (level > 0) {
			float top = h / 2f + r - 2 * r * level;
			float amplitude = r / 12;
			wave.reset();
			wave.moveTo(0, h);
			for (int x = 0; x <= w; x += 4) {
				wave.lineTo(x, top + amplitude * (float) Math.sin(x * 2 * Math.PI / w + phase));
			}
			wave.lineTo(w, h);
			wave.close();
			canvas.save();
			canvas.clipPath(circle);
			canvas.drawPath(wave, wavePaint);
			canvas.restore();
			phase += 0.15f;
			postInvalidateOnAnimation();
		}
		canvas.drawPath(circle, borderPaint);
	}
}
