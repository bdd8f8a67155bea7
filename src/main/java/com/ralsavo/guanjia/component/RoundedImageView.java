/*
 * Clips the image to a rounded rectangle covering the whole view before the normal ImageView
 * drawing.
 */
package com.ralsavo.guanjia.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundedImageView extends ImageView
{
	private final Path myPath = new Path();

	public RoundedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The radius is 10dp, so 30 pixels on a density-3 screen; the path is rebuilt on each draw
		// so that size changes are followed.
		float radius = 10 * getResources().getDisplayMetrics().density;
		myPath.reset();
		myPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		canvas.clipPath(myPath);
		super.onDraw(canvas);
	}
}
