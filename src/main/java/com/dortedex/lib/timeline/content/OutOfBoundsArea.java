package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dortedex.lib.timeline.TimeDefinition;

/**
 * Covers the visible time before the start boundary and after the end boundary (now): the whole content
 * height in the background color, with the event band in the out-of-bounds color.
 */
public class OutOfBoundsArea {
	private final Paint outOfBoundsPaint = new Paint();
	private final Paint backgroundPaint = new Paint();
	private final MetricsHelper metricsHelper;

	public OutOfBoundsArea(int outOfBoundsColor, int backgroundColor, MetricsHelper metricsHelper) {
		outOfBoundsPaint.setColor(outOfBoundsColor);
		backgroundPaint.setColor(backgroundColor);
		this.metricsHelper = metricsHelper;
	}

	public void draw(Canvas canvas, TimeDefinition timeDefinition, float millisPerPixel) {
		long visibleStart = timeDefinition.getVisibleStartTimeMillis();
		float startBoundaryX = (timeDefinition.getStartTimeBoundaryMillis() - visibleStart) / millisPerPixel;
		float endBoundaryX = (timeDefinition.getEndTimeBoundaryMillis() - visibleStart) / millisPerPixel;
		int width = canvas.getWidth();

		if (startBoundaryX > 0) {
			drawArea(canvas, 0, Math.min(startBoundaryX, width));
		}
		if (endBoundaryX < width) {
			drawArea(canvas, Math.max(endBoundaryX, 0), width);
		}
	}

	private void drawArea(Canvas canvas, float x1, float x2) {
		canvas.drawRect(x1, metricsHelper.getContentTop(), x2, metricsHelper.getContentBottom(), backgroundPaint);
		canvas.drawRect(x1, metricsHelper.getChildContentTop(), x2, metricsHelper.getChildContentBottom(), outOfBoundsPaint);
	}
}
