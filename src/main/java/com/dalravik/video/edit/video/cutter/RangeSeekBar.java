/*
 * Holds the whole range and the selection as ints and maps values to x positions linearly across
 * the width minus one thumb radius at each end, so a thumb at either end still fits inside the
 * view. A touch down picks which thumb to drag; down, move and up events all move it through
 * moveThumb, which clamps it against the other thumb and tells the listener. onDraw paints the
 * track, the selected span and both thumbs from the same mapping.
 */
package com.dalravik.video.edit.video.cutter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over a range with two thumbs that select a part of it. Only Integer ranges
 * (milliseconds) are used, so the values are kept as ints.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final float thumbRadius;
	/**
	 * The setters and moveThumb keep absoluteMin <= selectedMin <= selectedMax <= absoluteMax,
	 * given a range with min not above max.
	 */
	private int absoluteMin, absoluteMax, selectedMin, selectedMax;
	private boolean draggingMin;
	/**
	 * False while both thumbs overlap; the thumb is then chosen by the direction of the first
	 * move.
	 */
	private boolean thumbChosen;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		// Twelve density-independent pixels, converted to pixels.
		thumbRadius = 12 * density;
	}

	/**
	 * Sets the whole range and selects all of it.
	 */
	public void setRangeValues(T min, T max) {
		absoluteMin = min.intValue();
		absoluteMax = max.intValue();
		selectedMin = absoluteMin;
		selectedMax = absoluteMax;
		invalidate();
	}

	public void setSelectedMinValue(T value) {
		// Example: range 0..8000 with selectedMax 4500 and value 6000 gives min(6000, 4500) =
		// 4500, then max(0, 4500) = 4500, so the min thumb stops on the max thumb.
		selectedMin = Math.max(absoluteMin, Math.min(value.intValue(), selectedMax));
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		selectedMax = Math.min(absoluteMax, Math.max(value.intValue(), selectedMin));
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Width falls back to 200 dp when unconstrained; the height is one thumb diameter.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the width offered, and the height of a thumb.
		setMeasuredDimension(getDefaultSize(Math.round(200 * density), widthMeasureSpec),
				resolveSize(Math.round(2 * thumbRadius), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float halfBar = 2 * density;
		float minX = valueToX(selectedMin);
		float maxX = valueToX(selectedMax);
		paint.setColor(Color.GRAY);
		// The grey track runs between the two end thumb centres.
		canvas.drawRect(thumbRadius, centerY - halfBar, getWidth() - thumbRadius, centerY + halfBar, paint);
		paint.setColor(Color.rgb(51, 181, 229));
		canvas.drawRect(minX, centerY - halfBar, maxX, centerY + halfBar, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(minX, centerY, thumbRadius, paint);
		canvas.drawCircle(maxX, centerY, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is dragged; when both sit on one spot, the drag direction picks.
			float minX = valueToX(selectedMin);
			float maxX = valueToX(selectedMax);
			// A touch exactly halfway between the thumbs goes to the max thumb, because the
			// comparison is strict.
			draggingMin = Math.abs(x - minX) < Math.abs(x - maxX);
			thumbChosen = minX != maxX;
			setPressed(true);
			if (getParent() != null) {
				// Keeps a parent, such as a scrolling list, from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// The down position itself moves the thumb, so a tap makes the thumb jump there.
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_UP:
			moveThumb(x);
			setPressed(false);
			return true;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			return true;
		}
		return false;
	}

	/**
	 * Moves the dragged thumb to x, kept inside the range and never past the other thumb, and
	 * tells the listener when a value changed.
	 */
	@SuppressWarnings("unchecked")
	private void moveThumb(float x) {
		int value = xToValue(x);
		// With overlapping thumbs, a move to the left picks the min thumb and a move to the right
		// picks the max thumb; no move yet means no choice.
		if (!thumbChosen) {
			if (value == selectedMin) {
				return;
			}
			draggingMin = value < selectedMin;
			thumbChosen = true;
		}
		int oldMin = selectedMin;
		int oldMax = selectedMax;
		if (draggingMin) {
			selectedMin = Math.min(value, selectedMax);
		} else {
			selectedMax = Math.max(value, selectedMin);
		}
		// The listener is told only of real changes; the values are boxed as Integer and cast to
		// T, which matches only when T is Integer.
		if (selectedMin != oldMin || selectedMax != oldMax) {
			invalidate();
			if (listener != null) {
				listener.onRangeSeekBarValuesChanged(this, (T) Integer.valueOf(selectedMin),
						(T) Integer.valueOf(selectedMax));
			}
		}
	}

	private float valueToX(int value) {
		// An empty range draws both thumbs at the left end and avoids a division by zero.
		if (absoluteMax == absoluteMin) {
			return thumbRadius;
		}
		// Example: width 400 px, thumbRadius 24, range 0..8000 and value 2000 give 24 + 352 * 0.25
		// = 112.
		return (float) (thumbRadius + (getWidth() - 2 * thumbRadius)
				* (value - absoluteMin) / (double) (absoluteMax - absoluteMin));
	}

	private int xToValue(float x) {
		float width = getWidth() - 2 * thumbRadius;
		// Inverse of valueToX: x = 112 gives (112 - 24) / 352 = 0.25, which is 2000. The clamp
		// turns touches past either end into the range ends, and a view with no room gives
		// absoluteMin.
		double fraction = width > 0 ? (x - thumbRadius) / width : 0;
		fraction = Math.max(0, Math.min(1, fraction));
		return (int) Math.round(absoluteMin + fraction * (absoluteMax - absoluteMin));
	}
}
