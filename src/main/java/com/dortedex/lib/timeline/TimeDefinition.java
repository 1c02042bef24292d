/*
 * Holds a timeline's time state: outer boundaries, a visible window given by start, end, center
 * and width, and a punch-in/punch-out export range. The start boundary lies the retention period
 * before the end. Panning moves the window and clamps its center to the boundaries, while zooming
 * rescales the width between the minimum and 24 hours around the window's middle. The punch
 * setters anchor one end of the range at the center and adjust the other, so the range stays
 * ordered and no longer than the maximum export length.
 */
package com.dortedex.lib.timeline;

import java.util.concurrent.TimeUnit;

/**
 * This Class holds all time information of a TimelineView.
 */
public class TimeDefinition {

	/**
	 * Width of the window the first constructor opens with: one hour.
	 */
	private static final int INITIAL_TIME_INTERVAL_MILLIS = 60 * 60 * 1000;
	private static final int MAX_TIME_INTERVAL_MILLIS = 24 * 60 * 60 * 1000;

	private long endTimeBoundaryMillis; // TimeBox NOW
	private long startTimeBoundaryMillis; // TimeBox START
	private long visibleStartTimeMillis;
	private long visibleEndTimeMillis;
	private long centerTimeMillis;
	private int visibleTimeIntervalMillis;
	private long punchInTimeMillis;
	private long punchOutTimeMillis;
	/**
	 * Length of the last export range, reused when one punch point is moved past the other.
	 */
	private int currentExportIntervalMillis;
	private int defaultExportIntervalMillis;
	private int maxExportIntervalMillis;
	private int minVisibleIntervalMillis;

	public TimeDefinition( long endTimeMillis,
						   int defaultExportMillis,
						   int maxVisibleTimeIntervalMillis,
						   int minVisibleTimeIntervalMillis,
	                   int retentionTimeDays) {

		// Centers the one-hour window half an hour before the end, so the window ends exactly at
		// the end boundary.
		this(endTimeMillis,
				endTimeMillis - (INITIAL_TIME_INTERVAL_MILLIS / 2),
				INITIAL_TIME_INTERVAL_MILLIS,
				defaultExportMillis,
				maxVisibleTimeIntervalMillis,
				minVisibleTimeIntervalMillis,
				retentionTimeDays);
	}

	public TimeDefinition( long endTimeMillis,
						   long centerTimeMillis,
						   long timeIntervalMillis,
						   int defaultExportMillis,
						   int maxVisibleTimeIntervalMillis,
						   int minVisibleTimeIntervalMillis,
						   int retentionTimeDays) {

		// Each half is rounded down separately, so an odd width loses a millisecond: 1,001 gives
		// 500 per side and a width of 1,000.
		visibleEndTimeMillis = centerTimeMillis + timeIntervalMillis / 2;
		visibleStartTimeMillis = centerTimeMillis - timeIntervalMillis / 2;
		visibleTimeIntervalMillis = (int) (visibleEndTimeMillis - visibleStartTimeMillis);
		this.centerTimeMillis = (visibleEndTimeMillis + visibleStartTimeMillis) / 2;
		this.endTimeBoundaryMillis = endTimeMillis;
		// Example: 7 retention days is 604,800,000 ms, so the start boundary lies that far before
		// the end.
		long intervalMillis = TimeUnit.MILLISECONDS.convert(retentionTimeDays, TimeUnit.DAYS);
		this.startTimeBoundaryMillis = this.endTimeBoundaryMillis - intervalMillis;
		this.defaultExportIntervalMillis = defaultExportMillis;
		this.maxExportIntervalMillis = maxVisibleTimeIntervalMillis;
		this.minVisibleIntervalMillis = minVisibleTimeIntervalMillis;
		this.currentExportIntervalMillis = defaultExportMillis;
	}

	/**
	 * Only the end moves; the start boundary keeps its value.
	 */
	public void updateEndTimeBoundary(long newEndTimeMillis) {
		this.endTimeBoundaryMillis = newEndTimeMillis;
	}

	/**
	 * Pans by the delta. If the new center falls outside the boundaries, it is pinned to the
	 * boundary and the window is recentered there, which leaves half the window beyond it.
	 */
	public void updateVisibleTimeInterval(long deltaTimeMillis) {
		centerTimeMillis += deltaTimeMillis;
		long halfInterval = visibleTimeIntervalMillis / 2;
		if (centerTimeMillis < startTimeBoundaryMillis) {
			centerTimeMillis = startTimeBoundaryMillis;
			visibleStartTimeMillis = startTimeBoundaryMillis - halfInterval;
			visibleEndTimeMillis = startTimeBoundaryMillis + halfInterval;
			return;
		}
		if (centerTimeMillis > endTimeBoundaryMillis) {
			centerTimeMillis = endTimeBoundaryMillis;
			visibleStartTimeMillis = endTimeBoundaryMillis - halfInterval;
			visibleEndTimeMillis = endTimeBoundaryMillis + halfInterval;
			return;
		}

		visibleStartTimeMillis = visibleStartTimeMillis + deltaTimeMillis;
		visibleEndTimeMillis = visibleEndTimeMillis + deltaTimeMillis;
	}

	public void updateVisibleTimeInterval(float scaleFactory) {
		// Example: width 3,600,000 and factor 2 give 1,800,000, so the delta of -1,800,000 moves
		// each edge 900,000 inward. The clamp keeps the width between the minimum and 24 hours.
		int newTimeIntervalMillis = Math.round(visibleTimeIntervalMillis / scaleFactory);
		int intervalMillisDelta = Math.max(minVisibleIntervalMillis, Math.min(newTimeIntervalMillis, MAX_TIME_INTERVAL_MILLIS)) - visibleTimeIntervalMillis;
		visibleStartTimeMillis = visibleStartTimeMillis - intervalMillisDelta / 2;
		visibleEndTimeMillis = visibleEndTimeMillis + intervalMillisDelta / 2;
		centerTimeMillis = (visibleStartTimeMillis + visibleEndTimeMillis) / 2;
		visibleTimeIntervalMillis = (int) (visibleEndTimeMillis - visibleStartTimeMillis);
	}

	public boolean isVisible(long timeInMillis) {
		return timeInMillis >= visibleStartTimeMillis && timeInMillis <= visibleEndTimeMillis;
	}

	public boolean isVisible(long startTimeMillis, long endTimeMillis) {

		// Overlap test: the start lies in the window, the end lies in it, or the span reaches past
		// the window on both sides.
		return (visibleStartTimeMillis <= startTimeMillis && startTimeMillis < visibleEndTimeMillis)
				|| (visibleStartTimeMillis < endTimeMillis && endTimeMillis <= visibleEndTimeMillis)
				|| (startTimeMillis < visibleStartTimeMillis && visibleEndTimeMillis < endTimeMillis);
	}

	/**
	 * True when the center sits on or before the start boundary with a positive factor, or on or
	 * after the end boundary with a negative one.
	 */
	public boolean isCenterTimeOutOfBounds(float scaleFactor) {
		return (centerTimeMillis <= startTimeBoundaryMillis && scaleFactor > 0)
				|| (centerTimeMillis >= endTimeBoundaryMillis && scaleFactor < 0);
	}

	public boolean isOutOfBounds(long timeInMillis) {
		return (timeInMillis < startTimeBoundaryMillis || timeInMillis > endTimeBoundaryMillis);
	}

	public boolean isOutOfBounds(long startTimeMillis, long endTimeMillis) {
		return (endTimeMillis < startTimeBoundaryMillis || startTimeMillis > endTimeBoundaryMillis);
	}

	/**
	 * Clips a start to the window and the start boundary; the end version below clips the other
	 * way.
	 */
	public long getVisibleBoundedStart(long eventStartTimeMillis) {
		return Math.max(Math.max(visibleStartTimeMillis, eventStartTimeMillis), startTimeBoundaryMillis);
	}

	public long getVisibleBoundedEnd(long eventEndTimeMillis) {
		return Math.min(Math.min(visibleEndTimeMillis, eventEndTimeMillis), endTimeBoundaryMillis);
	}

	public long getEndTimeBoundaryMillis() {
		return endTimeBoundaryMillis;
	}

	public long getStartTimeBoundaryMillis() {
		return startTimeBoundaryMillis;
	}

	public long getVisibleStartTimeMillis() {
		return visibleStartTimeMillis;
	}

	public long getVisibleEndTimeMillis() {
		return visibleEndTimeMillis;
	}

	public long getCenterTimeMillis() {
		return centerTimeMillis;
	}

	public int getVisibleTimeIntervalMillis() {
		return visibleTimeIntervalMillis;
	}

	public long getVisibleBoundStartMillis() {
		return Math.max(visibleStartTimeMillis, startTimeBoundaryMillis);
	}

	public long getVisibleBoundEndMillis() {
		return Math.min(visibleEndTimeMillis, endTimeBoundaryMillis);
	}

	public long getPunchInTimeMillis() {
		return punchInTimeMillis;
	}

	/**
	 * At or past the end boundary, the range becomes the default length ending there. Otherwise
	 * punch-in moves to the center; if it reaches punch-out, punch-out is pushed one current
	 * length ahead, capped at the end boundary, and the length is then capped at the maximum.
	 * Example: punch-out 5,000, length 3,000 and center 10,000 give 10,000 to 13,000 when both
	 * caps allow it.
	 */
	public void setPunchInTimeMillis() {

		if (centerTimeMillis >= endTimeBoundaryMillis) {

			punchInTimeMillis = endTimeBoundaryMillis - defaultExportIntervalMillis;
			punchOutTimeMillis = endTimeBoundaryMillis;
			currentExportIntervalMillis = defaultExportIntervalMillis;
		} else {

			punchInTimeMillis = centerTimeMillis;

			if (punchInTimeMillis >= punchOutTimeMillis) {

				punchOutTimeMillis = punchInTimeMillis + currentExportIntervalMillis;

				if (punchOutTimeMillis > endTimeBoundaryMillis) {
					punchOutTimeMillis = endTimeBoundaryMillis;
				}
			}

			currentExportIntervalMillis = (int) (punchOutTimeMillis - punchInTimeMillis);

			if (currentExportIntervalMillis > maxExportIntervalMillis) {

				punchOutTimeMillis = punchInTimeMillis + maxExportIntervalMillis;
				currentExportIntervalMillis = maxExportIntervalMillis;
			}
		}
	}

	public long getPunchOutTimeMillis() {
		return punchOutTimeMillis;
	}

	/**
	 * Mirror of setPunchInTimeMillis: punch-out moves to the center, and punch-in is pulled back
	 * and clamped to the start boundary.
	 */
	public void setPunchOutTimeMillis() {

		if (centerTimeMillis <= startTimeBoundaryMillis) {

			punchOutTimeMillis = startTimeBoundaryMillis + defaultExportIntervalMillis;
			punchInTimeMillis = startTimeBoundaryMillis;
			currentExportIntervalMillis = defaultExportIntervalMillis;
		} else {

			punchOutTimeMillis = centerTimeMillis;

			if (punchOutTimeMillis <= punchInTimeMillis) {

				punchInTimeMillis = punchOutTimeMillis - currentExportIntervalMillis;

				if (punchInTimeMillis < startTimeBoundaryMillis) {
					punchInTimeMillis = startTimeBoundaryMillis;
				}
			}

			currentExportIntervalMillis = (int) (punchOutTimeMillis - punchInTimeMillis);

			if (currentExportIntervalMillis > maxExportIntervalMillis) {

				punchInTimeMillis = punchOutTimeMillis - maxExportIntervalMillis;
				currentExportIntervalMillis = maxExportIntervalMillis;
			}
		}
	}

	/**
	 * Sets a range of the default length ending at the center, with no boundary clamp.
	 */
	public void setDefaultExportInterval() {
		punchInTimeMillis = centerTimeMillis - defaultExportIntervalMillis;
		punchOutTimeMillis = centerTimeMillis;
		currentExportIntervalMillis = defaultExportIntervalMillis;
	}
}
