/*
 * Strokes a rectangle across the full canvas width between the child content top and bottom, using
 * the color and stroke width given at construction.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Frame around the event band of the timeline.
 */
public class Border {
	private final Paint paint = new Paint();

	public Border(int color, float width) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
	}

	public void draw(Canvas canvas, MetricsHelper metricsHelper) {
		canvas.drawRect(0, metricsHelper.getChildContentTop(), canvas.getWidth(), metricsHelper.getChildContentBottom(), paint);
	}
}
