/*
 * Draws the byte array last handed to updateVisualizer as a white polyline across the whole view,
 * redrawing on each update and reusing one point buffer between frames; nothing is drawn until
 * data arrives.
 */
package com.dalravik.video.edit.video.cutter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class AudioVisualizerView extends View {
	
	public static String tag = SongStore.strTag + VideoListActivity.defaultTag + VideoSelectActivity.tag;
	/**
	 * Four floats per segment (x0, y0, x1, y1); grown only when a longer frame arrives, never
	 * shrunk.
	 */
	private float[] linePoints;
	private Rect bounds = new Rect();
	private Paint paint = new Paint();
	private byte[] visualizerData;

	public AudioVisualizerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AudioVisualizerView(Context context) {
		this(context, null);
	}

	public AudioVisualizerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		visualizerData = null;
		paint.setStrokeWidth(1f);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#ffffffff"));
	}

	/**
	 * Keeps the caller's array itself rather than a copy, then schedules onDraw.
	 */
	public void updateVisualizer(byte[] bytes) {
		visualizerData = bytes;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (visualizerData != null) {

			if (linePoints == null
					|| linePoints.length < visualizerData.length * 4) {
				linePoints = new float[visualizerData.length * 4];
			}
			bounds.set(0, 0, getWidth(), getHeight());
			for (int i = 0; i < visualizerData.length - 1; i++) {
				// Samples are spread evenly with integer division: width 1000 and 5 samples put x
				// at 0, 250, 500, 750 and 1000.
				linePoints[i * 4] = bounds.width() * i
						/ (visualizerData.length - 1);
				// Adding 128 and casting back to byte flips the sign bit; with height 200, a
				// sample of 0 maps to y 0 (top) and -128 to y 100 (middle), with integer
				// truncation.
				linePoints[i * 4 + 1] = bounds.height()
						/ 2
						+ ((byte) (visualizerData[i] + 128))
								* (bounds.height() / 2) / 128;
				linePoints[i * 4 + 2] = bounds.width() * (i + 1)
						/ (visualizerData.length - 1);
				linePoints[i * 4 + 3] = bounds.height()
						/ 2
						+ ((byte) (visualizerData[i + 1] + 128))
								* (bounds.height() / 2) / 128;
			}
			// Only this frame's segments; the rest of the reused buffer holds an older frame.
			canvas.drawLines(linePoints, 0, Math.max(0, visualizerData.length - 1) * 4, paint);
		}
	}

}
