/*
 * Draws evenly spaced vertical tick lines with time labels across the visible window. Each draw
 * picks an interval from a fixed list of round durations so that ticks land roughly
 * MIN_PIXEL_MARKER_INTERVAL apart. It then aligns the first tick to a local-time multiple of that
 * interval and steps right past the canvas width. Labels near the center fade out according to
 * CenterMarker.textWidthPx, and the drawn strings are kept for getLabels until the next draw.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dortedex.lib.timeline.DateTimeUtil;
import com.dortedex.lib.timeline.TimeDefinition;
import com.dortedex.lib.timeline.TimelineMath;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TimeIntervalMarkers {
	/**
	 * Ordered from 6 hours down to 5 seconds; the interval search relies on this descending order.
	 */
	private int[] timeResolutionArrayInMillis;

	private TimeDefinition timeDefinition;
	private MetricsHelper metricsHelper;

	private List<String> labels = new ArrayList<String>();
	private Paint labelPaint;
	private Paint linePaint;
	private final int labelTextMargin;

	public TimeIntervalMarkers(TimeDefinition timeDefinition, int textColor, int color, MetricsHelper metricsHelper) {
		timeResolutionArrayInMillis = new int[] {
				1000 * 60 * 60 * 6,
				1000 * 60 * 60 * 4,
				1000 * 60 * 60 * 2,
				1000 * 60 * 60,
				1000 * 60 * 30,
				1000 * 60 * 15,
				1000 * 60 * 10,
				1000 * 60 * 5,
				1000 * 60 * 2,
				1000 * 60,
				1000 * 30,
				1000 * 20,
				1000 * 10,
				1000 * 5
		};
		this.timeDefinition = timeDefinition;
		this.metricsHelper = metricsHelper;
		// Uses the same baseline as the center marker's time label, two label heights below
		// content top, read once here.
		this.labelTextMargin = metricsHelper.getContentTop() + metricsHelper.TIME_LABEL_TEXT_HEIGHT * 2;
		setupPaints(textColor, color);
	}

	public void draw(Canvas canvas, float millisPerPixel) {
		int contentWidth = canvas.getWidth();
		int contentHeight = canvas.getHeight();
		labels.clear();
		int markerIntervalInMillis = getTimeIntervalBetweenMarkers(contentWidth, millisPerPixel);
		long startTime = timeDefinition.getVisibleStartTimeMillis();
		// Adding the default time zone offset aligns ticks to local wall-clock multiples. With a
		// 15 minute interval and a local start of 10:07, the remainder is 7 minutes, so the first
		// tick lands 8 minutes in, at 10:15. A start that is already aligned puts the first tick a
		// full interval later.
		long beforeStartTimeAddition = startTime + TimeZone.getDefault().getOffset(startTime);
		int startTimeOffsetInMillis = (int)(markerIntervalInMillis - (beforeStartTimeAddition %  markerIntervalInMillis));
		float markerX = startTimeOffsetInMillis / millisPerPixel;

		long markerTime = startTime + startTimeOffsetInMillis;
		float offsetPerMarker = markerIntervalInMillis / millisPerPixel;
		String text = DateTimeUtil.convertToTime(markerTime, markerIntervalInMillis);
		// The first label's width stands in for every label; converted to millis, it widens the
		// bounds check inside the loop.
		float textHalfWidth = labelPaint.measureText(text) / 2;
		int textHalfWidthMillis = (int)(millisPerPixel * textHalfWidth);

		int centerX = contentWidth / 2;
		// Fade zones on each side of center: with textWidthPx 100, center 500 and a half label of
		// 30, the borders are 370, 420, 580 and 630. Left of center, alpha is (1 - progress) * 255
		// over x1 to x2; right of center, it is progress * 255 over x3 to x4.
		float x1Border = centerX - CenterMarker.textWidthPx - textHalfWidth;
		float x2Border = centerX - (CenterMarker.textWidthPx / 2) - textHalfWidth;
		float x3Border = centerX + (CenterMarker.textWidthPx / 2) + textHalfWidth;
		float x4Border = CenterMarker.textWidthPx + centerX + textHalfWidth;

		// Runs at least once. A tick whose label would cross a time boundary is skipped, but
		// stepping still advances.
		do {
			// Don't draw out of bounds.
			if (!timeDefinition.isOutOfBounds(markerTime + textHalfWidthMillis) && !timeDefinition.isOutOfBounds(markerTime - textHalfWidthMillis)) {
				canvas.drawLine(markerX, metricsHelper.getChildContentTop(), markerX, metricsHelper.getChildContentBottom(), linePaint);

				int alpha;
				if (markerX < centerX) {
					float progress = TimelineMath.interpolate(markerX, x1Border, x2Border);
					progress = TimelineMath.clamp(progress, 1, 0);

					alpha = (int) ((1 - progress) * 255);
				} else {
					float progress = TimelineMath.interpolate(markerX, x3Border, x4Border);
					progress = TimelineMath.clamp(progress, 1, 0);

					alpha = (int) (progress * 255);
				}

				labelPaint.setAlpha(alpha);
				text = DateTimeUtil.convertToTime(markerTime, markerIntervalInMillis);
				labels.add(text);
				canvas.drawText(text, markerX, labelTextMargin, labelPaint);
			}

			markerX += offsetPerMarker;
			markerTime += markerIntervalInMillis;
		} while (markerX < contentWidth);
	}

	public List<String> getLabels() {
		return labels;
	}
	
	/**
	 * Walks from coarsest to finest and stops at the first resolution giving at least the
	 * preferred tick count; if those ticks are closer than the minimum spacing, the previous
	 * coarser one wins. Example: width 1080 with a 200 px minimum prefers 5 ticks; over a visible
	 * hour at about 3333 ms per pixel, 10 minutes gives 6 ticks but only 180 px apart, so 15
	 * minutes is returned.
	 */
	private int getTimeIntervalBetweenMarkers(int contentWidth, float millisPerPixel) {
		int visibleTimeIntervalInMillis = timeDefinition.getVisibleTimeIntervalMillis();
		float preferredMarkerAmount = contentWidth / metricsHelper.MIN_PIXEL_MARKER_INTERVAL;
		int preferredResolution = timeResolutionArrayInMillis[0];
		for(int currentTimeResolution : timeResolutionArrayInMillis){
			float pixelDistanceBetweenMarkers = currentTimeResolution / millisPerPixel;
			float markersForTimeResolution = visibleTimeIntervalInMillis / currentTimeResolution;
			
			if(preferredMarkerAmount <= markersForTimeResolution){
				if(pixelDistanceBetweenMarkers >= metricsHelper.MIN_PIXEL_MARKER_INTERVAL){
					return currentTimeResolution;
				}else{
					// There will be less than the preferred markers if the resolution gets smaller.
					return preferredResolution;
				}
			}
			preferredResolution = currentTimeResolution;
		}
		// Reached only when even 5 seconds yields fewer ticks than preferred; this gives about
		// three ticks.
		return visibleTimeIntervalInMillis / 3;
	}

	private void setupPaints(int textColor, int color) {
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(metricsHelper.TIME_LABEL_TEXT_SIZE);
		labelPaint.setColor(textColor);

		linePaint = new Paint();
		linePaint.setColor(color);
	}
}
