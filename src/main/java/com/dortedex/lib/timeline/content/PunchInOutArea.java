/*
 * Maps the punch times to x positions from the visible start and fills the child content band left
 * of punch in and right of punch out.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dortedex.lib.timeline.TimeDefinition;

/**
 * In punch in/out mode, shades the time outside the export interval (before punch in, after punch out).
 */
public class PunchInOutArea {
	private final Paint paint = new Paint();

	public PunchInOutArea(int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	}

	public void draw(Canvas canvas, TimeDefinition timeDefinition, float millisPerPixel, MetricsHelper metricsHelper) {
		long visibleStart = timeDefinition.getVisibleStartTimeMillis();
		float punchInX = (timeDefinition.getPunchInTimeMillis() - visibleStart) / millisPerPixel;
		float punchOutX = (timeDefinition.getPunchOutTimeMillis() - visibleStart) / millisPerPixel;
		int width = canvas.getWidth();
		float top = metricsHelper.getChildContentTop();
		float bottom = metricsHelper.getChildContentBottom();

		// At 1000 ms per pixel, a punch in 5 s after the visible start gives x 5, so pixels 0 to 5
		// are shaded; min keeps the rectangle within the canvas.
		if (punchInX > 0) {
			canvas.drawRect(0, top, Math.min(punchInX, width), bottom, paint);
		}
		if (punchOutX < width) {
			canvas.drawRect(Math.max(punchOutX, 0), top, width, bottom, paint);
		}
	}
}
