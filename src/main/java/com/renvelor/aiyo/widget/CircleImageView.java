/*
 * Circular image view: RoundedImageView with oval mode switched on in both constructors.
 */
package com.renvelor.aiyo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 圆形头像：RoundedImageView 的椭圆模式，图片后来设置（AQuery 等）也裁成圆形
 */
public class CircleImageView extends RoundedImageView {

	public CircleImageView(Context context) {
		super(context);
		setOval(true);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOval(true);
	}
}
