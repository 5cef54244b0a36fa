package com.galromex.bull.lib.view.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.utils.DensityUtil;

/**
 * 区间拖动条：rsb_min 到 rsb_max 的轨道上一个（single）或两个（range）滑块。A track from rsb_min to
 * rsb_max with one thumb (single) or two (range). Values are not rounded; callers truncate them.
 */
public class RangeSeekBar extends View {

	private static final int MODE_SINGLE = 1;

	private float min;
	private float max;
	private int mode;
	private float left;
	private float right;
	private boolean isLeft;
	private int radius;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRangeChangedListener onRangeChangedListener;

	public RangeSeekBar(Context context) {
		this(context, null);
	}

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
		min = a.getFloat(R.styleable.RangeSeekBar_rsb_min, 0);
		max = a.getFloat(R.styleable.RangeSeekBar_rsb_max, 100);
		mode = a.getInt(R.styleable.RangeSeekBar_rsb_mode, 2);
		a.recycle();
		left = min;
		right = max;
		radius = DensityUtil.dip2px(context, "10dip");
		paint.setStrokeWidth(DensityUtil.dip2px(context, "3dip"));
	}

	public void setOnRangeChangedListener(OnRangeChangedListener onRangeChangedListener) {
		this.onRangeChangedListener = onRangeChangedListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(radius * 2 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	/**
	 * The track is inset by the thumb radius at each end, so both thumbs stay inside the view.
	 */
	private float toX(float value) {
		float start = getPaddingLeft() + radius;
		float width = getWidth() - getPaddingRight() - radius - start;
		return start + (value - min) / (max - min) * width;
	}

	private float toValue(float x) {
		float start = getPaddingLeft() + radius;
		float width = getWidth() - getPaddingRight() - radius - start;
		float value = min + (x - start) / width * (max - min);
		return Math.max(min, Math.min(value, max));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(toX(min), y, toX(max), y, paint);
		paint.setColor(0xFF1BBBFF);
		// 单滑块时高亮 min 到滑块，双滑块时高亮两滑块之间
		canvas.drawLine(toX(mode == MODE_SINGLE ? min : left), y, toX(mode == MODE_SINGLE ? left : right), y, paint);
		canvas.drawCircle(toX(left), y, radius, paint);
		if (mode != MODE_SINGLE) {
			canvas.drawCircle(toX(right), y, radius, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float value = toValue(event.getX());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The thumb nearer the touch is dragged; left of the midpoint means the left one.
				isLeft = mode == MODE_SINGLE || value < (left + right) / 2;
				// 防止外层 ScrollView 拦截拖动
				getParent().requestDisallowInterceptTouchEvent(true);
				if (onRangeChangedListener != null) {
					onRangeChangedListener.onStartTrackingTouch(this, isLeft);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				// The thumbs cannot pass each other.
				if (isLeft) {
					left = Math.min(value, right);
				} else {
					right = Math.max(value, left);
				}
				invalidate();
				if (onRangeChangedListener != null) {
					onRangeChangedListener.onRangeChanged(this, left, right, true);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (onRangeChangedListener != null) {
					onRangeChangedListener.onStopTrackingTouch(this, isLeft);
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Moves the left (or only) thumb.
	 */
	public void setProgress(float value) {
		setProgress(value, right);
	}

	/**
	 * Moves both thumbs, kept within min..max and left not above right, and reports
	 * onRangeChanged with isFromUser false.
	 */
	public void setProgress(float leftValue, float rightValue) {
		left = Math.max(min, Math.min(leftValue, max));
		right = Math.max(left, Math.min(rightValue, max));
		invalidate();
		if (onRangeChangedListener != null) {
			onRangeChangedListener.onRangeChanged(this, left, right, false);
		}
	}
}
