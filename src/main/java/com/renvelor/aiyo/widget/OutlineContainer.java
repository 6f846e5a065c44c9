/*
 * Frame layout that paints a white outline, 2 dp wide, on top of its children.
 */
package com.renvelor.aiyo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * Frame around one JazzyViewPager page (its only child) that draws a thin outline.
 */
public class OutlineContainer extends FrameLayout {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public OutlineContainer(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.WHITE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after the children puts the outline over them.
		super.dispatchDraw(canvas);
		// The stroke is centred on the rectangle's edges, so insetting by half its width keeps it
		// inside the view: at density 2 the stroke is 4 px and the inset 2 px.
		float inset = paint.getStrokeWidth() / 2;
		canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
	}
}
