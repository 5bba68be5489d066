package com.velbelor.mprtrial;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar standing upright: the bar is measured and drawn turned a quarter turn, with the lowest
 * value at the bottom, and a touch at height y sets the value found there.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener m_changeListener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// The bar lays itself out lying down, so width and height are swapped on the way in and out
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	// Turned a quarter turn anticlockwise: the lying bar's left end comes to the bottom
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	// The SeekBar keeps its listener to itself, so it is kept here too for the tracking calls
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		m_changeListener = listener;
		super.setOnSeekBarChangeListener(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (m_changeListener != null) m_changeListener.onStartTrackingTouch(this);
			setProgressAndThumb(progressAt(event.getY()));
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressAndThumb(progressAt(event.getY()));
			break;
		case MotionEvent.ACTION_UP:
			setProgressAndThumb(progressAt(event.getY()));
			// fall through
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (m_changeListener != null) m_changeListener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}

	/**
	 * Sets the value and moves the thumb to it at once (the turned bar does not place its thumb on
	 * a plain setProgress).
	 */
	public void setProgressAndThumb(int progress) {
		setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	// The lying bar's left and right paddings are the upright bar's bottom and top
	private int progressAt(float y) {
		int trackLength = getHeight() - getPaddingLeft() - getPaddingRight();
		if (trackLength <= 0) return getProgress();
		float fraction = (getHeight() - getPaddingLeft() - y) / trackLength;
		return Math.round(Math.max(0f, Math.min(1f, fraction)) * getMax());
	}
}
