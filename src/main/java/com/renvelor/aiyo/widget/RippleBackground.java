package com.renvelor.aiyo.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * RelativeLayout drawing rings that grow from its centre and fade out, behind its own children,
 * between startRippleAnimation and stopRippleAnimation.
 */
public class RippleBackground extends RelativeLayout {
	private static final int RIPPLE_COUNT = 4, DURATION = 3000;
	private static final float SCALE = 5.0f;

	private final ArrayList<View> rippleViews = new ArrayList<View>();
	private final AnimatorSet animatorSet = new AnimatorSet();
	private boolean animationRunning;

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		int size = (int) (2 * 48 * density);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#FF6A8A"));
		ArrayList<Animator> animators = new ArrayList<Animator>();
		for (int i = 0; i < RIPPLE_COUNT; i++) {
			View ripple = new View(context) {
				@Override
				protected void onDraw(Canvas canvas) {
					float r = Math.min(getWidth(), getHeight()) / 2f;
					canvas.drawCircle(r, r, r, paint);
				}
			};
			ripple.setVisibility(INVISIBLE);
			LayoutParams lp = new LayoutParams(size, size);
			lp.addRule(CENTER_IN_PARENT, TRUE);
			addView(ripple, i, lp);
			rippleViews.add(ripple);
			long delay = i * DURATION / RIPPLE_COUNT;
			animators.add(repeating(ObjectAnimator.ofFloat(ripple, "scaleX", 1.0f, SCALE), delay));
			animators.add(repeating(ObjectAnimator.ofFloat(ripple, "scaleY", 1.0f, SCALE), delay));
			animators.add(repeating(ObjectAnimator.ofFloat(ripple, "alpha", 0.6f, 0f), delay));
		}
		animatorSet.playTogether(animators);
	}

	private static ObjectAnimator repeating(ObjectAnimator animator, long delay) {
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setStartDelay(delay);
		animator.setDuration(DURATION);
		return animator;
	}

	public void startRippleAnimation() {
		if (!animationRunning) {
			for (View ripple : rippleViews) ripple.setVisibility(VISIBLE);
			animatorSet.start();
			animationRunning = true;
		}
	}

	public void stopRippleAnimation() {
		if (animationRunning) {
			animatorSet.end();
			for (View ripple : rippleViews) ripple.setVisibility(INVISIBLE);
			animationRunning = false;
		}
	}
}
