package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dortedex.lib.timeline.TimeDefinition;

/**
 * Background of the part of the visible interval that lies within the timeline bounds; OutOfBoundsArea
 * draws the rest.
 */
public class ContentArea {
	private final Paint paint = new Paint();

	public ContentArea(int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	}

	public void draw(Canvas canvas, MetricsHelper metricsHelper, TimeDefinition timeDefinition, float millisPerPixel) {
		long visibleStart = timeDefinition.getVisibleStartTimeMillis();
		float x1 = (timeDefinition.getVisibleBoundStartMillis() - visibleStart) / millisPerPixel;
		float x2 = (timeDefinition.getVisibleBoundEndMillis() - visibleStart) / millisPerPixel;

		canvas.drawRect(x1, metricsHelper.getContentTop(), x2, metricsHelper.getContentBottom(), paint);
	}
}
