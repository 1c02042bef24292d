package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dortedex.lib.timeline.TimeDefinition;
import com.dortedex.lib.timeline.UiEventType;

/**
 * An event (recording) as drawn on the timeline. Natural order: by start time, then end time, then id.
 */
public class UiEvent implements Comparable<UiEvent> {
	public final UiEventType type;
	public final long start;
	public final long end;
	private final String id;

	public UiEvent(UiEventType type, long start, long end, String id) {
		this.type = type;
		this.start = start;
		this.end = end;
		this.id = id;
	}

	/**
	 * Draws the part of the event that is visible, inside the timeline bounds and inside its timebox, as a
	 * bar over the same band as the loading indicator.
	 */
	public void draw(Canvas canvas, TimeDefinition timeDefinition, float millisPerPixel, Paint paint,
			MetricsHelper metricsHelper, UiTimebox uiTimebox) {
		long visibleStart = timeDefinition.getVisibleStartTimeMillis();
		float x1 = (timeDefinition.getVisibleBoundedStart(Math.max(start, uiTimebox.start)) - visibleStart) / millisPerPixel;
		float x2 = (timeDefinition.getVisibleBoundedEnd(Math.min(end, uiTimebox.end)) - visibleStart) / millisPerPixel;

		canvas.drawRect(x1, metricsHelper.getGoldenChildContentTop(), x2, metricsHelper.getGoldenChildContentBottom(), paint);
	}

	@Override
	public int compareTo(UiEvent another) {
		if (start != another.start) {
			return start < another.start ? -1 : 1;
		}
		if (end != another.end) {
			return end < another.end ? -1 : 1;
		}
		return id.compareTo(another.id);
	}
}
