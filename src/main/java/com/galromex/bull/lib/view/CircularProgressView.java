/*
 * Draws a grey full ring with a blue arc over it for progress out of maxProgress. The ring is
 * centred and sized to the smaller side of the view, and both setters redraw at once.
 */
package com.galromex.bull.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galromex.bull.lib.utils.DensityUtil;

/**
 * 圆环进度：灰色圆环上画出 progress / maxProgress 的弧。A ring with the arc of progress over max,
 * starting at the top and running clockwise.
 */
public class CircularProgressView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private int strokeWidth;
	private int progress;
	private int maxProgress = 100;

	public CircularProgressView(Context context) {
		this(context, null);
	}

	public CircularProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = DensityUtil.dip2px(context, "6dip");
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the path, so the circle shrinks by one stroke width to keep
		// half a stroke inside each edge: a 100×80 view with a 9px stroke draws a 71px circle.
		float size = Math.min(getWidth(), getHeight()) - strokeWidth;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		rect.set(left, top, left + size, top + size);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(rect, 0, 360, false, paint);
		paint.setColor(0xFF1BBBFF);
		// The sweep is computed in floats, so 25 of 100 gives 90 degrees, starting at -90, the
		// top.
		canvas.drawArc(rect, -90, 360f * progress / maxProgress, false, paint);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		invalidate();
	}
}
