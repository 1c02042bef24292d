/*
 * Holds the events loaded for one time range and that range's load status, and paints the range.
 * When done it draws the sorted events; during init or loading it draws a striped band, and on
 * error it draws a filled band. The synchronized status methods done, loading and error notify a
 * single status listener. cancel sets a flag, fires the cancel listeners and then drops them. The
 * paints and the loading bitmap are static, so setEventColors, setTimeboxColors and
 * createLoadingIndicatorBitmap configure every box at once.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.TimeDefinition;
import com.dortedex.lib.timeline.TimeboxStatus;
import com.dortedex.lib.timeline.UiEventType;
import com.dortedex.lib.timeline.listeners.TimeboxCancelListener;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;
import com.dortedex.lib.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UiTimebox {
	public final long start;
	public final long end;

	/**
	 * The list stays in insertion order until done() sorts it with the events' natural ordering;
	 * draw iterates it only in DONE.
	 */
	protected List<UiEvent> uiEvents = new ArrayList<UiEvent>();
	protected TimeboxStatus status = TimeboxStatus.INIT;
	protected boolean cancel;

	private TimeboxStatusChangedListener statusChangedListener;
	private List<TimeboxCancelListener> cancelListeners = new ArrayList<TimeboxCancelListener>();

	/**
	 * Keyed by event type. A type that got no color has no entry, so draw passes a null paint to
	 * UiEvent.draw for it.
	 */
	private static Map<UiEventType, Paint> uiEventPrioPaints = new HashMap<UiEventType, Paint>();

	private static Paint errorPaint = new Paint();
	private static Paint loadingBackgroundPaint = new Paint();
	private static Paint loadingStripePaint = new Paint();

	private static Bitmap loadingIndicatorBitmap;

	public UiTimebox(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public synchronized List<UiEvent> getUiEvents() {
		return uiEvents;
	}

	public synchronized boolean isDone() {
		// ERROR counts as done, so a caller waiting on isDone also stops when loading fails.
		return TimeboxStatus.DONE.equals(status) || TimeboxStatus.ERROR.equals(status);
	}

	public synchronized boolean isCancelled(){
		return cancel;
	}

	public synchronized void addUiEvent(UiEvent uiEvent) {
		uiEvents.add(uiEvent);
	}

	public synchronized void done() {
		AxisLog.v("done(), start=" + DateUtils.millisToString(start) + ", end=" + DateUtils.millisToString(end));
		// Sorting before setStatus means the status listener already sees the events in order.
		Collections.sort(uiEvents); // sort for later use.
		setStatus(TimeboxStatus.DONE);
	}

	public synchronized void loading() {
		AxisLog.v("loading(), start=" + DateUtils.millisToString(start) + ", end=" + DateUtils.millisToString(end));
		setStatus(TimeboxStatus.LOADING);
	}

	public synchronized void error() {
		AxisLog.v("error(), start=" + DateUtils.millisToString(start) + ", end=" + DateUtils.millisToString(end));
		setStatus(TimeboxStatus.ERROR);
	}

	public synchronized TimeboxStatus getStatus(){
		return status;
	}

	public synchronized void cancel() {
		AxisLog.v("cancel(), start=" + DateUtils.millisToString(start) + ", end=" + DateUtils.millisToString(end));
		cancel = true;
		// Listeners run while this box's lock is held; clearing afterwards makes each one fire
		// only once.
		for (TimeboxCancelListener tcl : cancelListeners) {
			tcl.onTimeboxCancel();
		}
		cancelListeners.clear();
	}

	public synchronized void setTimeboxStatusChangedListener(TimeboxStatusChangedListener listener) {
		this.statusChangedListener = listener;
	}

	public synchronized void addTimeboxCancelListener(TimeboxCancelListener tcl) {
		// A listener added after cancellation is called at once and never stored.
		if (cancel) {
			tcl.onTimeboxCancel();
		}else {
			cancelListeners.add(tcl);	
		}
	}

	public synchronized void removeTimeboxCancelListeners() {
		cancelListeners.clear();
	}

	public void draw(Canvas canvas, TimeDefinition timeDefinition, float millisPerPixel, MetricsHelper metricsHelper) {
		// Skips boxes outside the visible window; events are also drawn only if they are visible
		// and within the time bounds.
		if (!timeDefinition.isVisible(start, end)){
			return;
		}

		// Only DONE shows events; INIT and LOADING share the striped indicator.
		if(TimeboxStatus.DONE == status){
			for(UiEvent uiEvent : uiEvents){
				if (timeDefinition.isVisible(uiEvent.start, uiEvent.end) && !timeDefinition.isOutOfBounds(uiEvent.start, uiEvent.end)) {
					uiEvent.draw(canvas, timeDefinition, millisPerPixel, uiEventPrioPaints.get(uiEvent.type), metricsHelper, this);
				}
			}
		}else if(TimeboxStatus.LOADING == status || TimeboxStatus.INIT == status){
			drawLoadingIndicator(canvas, timeDefinition, metricsHelper, millisPerPixel);
		}else if(TimeboxStatus.ERROR == status){
			drawErrorIndicator(canvas, timeDefinition, millisPerPixel, metricsHelper, errorPaint);
		}
	}

	/**
	 * Colors are assigned to UiEventType values in declaration order. Extra colors are ignored;
	 * with two colors and three types, the third type gets no paint.
	 */
	public static void setEventColors(ArrayList<Integer> eventColors) {
		uiEventPrioPaints.clear();
		
		Iterator<Integer> colorIterator = eventColors.iterator();
		UiEventType[] uiEventTypes = UiEventType.values();
		for(int i = 0; i < uiEventTypes.length; i++) {
			if(!colorIterator.hasNext()) {
				break;
			}
			Paint uiEventTypePaint = new Paint();
			uiEventTypePaint.setColor(colorIterator.next());
			uiEventPrioPaints.put(uiEventTypes[i], uiEventTypePaint);
		}
	}

	@Override
	public String toString() {
		return "UiTimebox [" +
			"start=" + start +
			", end=" + end +
			", uiEventsSize=" + uiEvents.size() +
			", status=" + status +
			", cancel=" + cancel + "]";
	}

	/**
	 * Changing these shared paints affects later draws of every box, including the next bitmap
	 * built by createLoadingIndicatorBitmap.
	 */
	public static void setTimeboxColors(int stripeColor, int backgroundColor, int errorColor){
		loadingStripePaint.setColor(stripeColor);
		loadingStripePaint.setStyle(Paint.Style.FILL);
		loadingBackgroundPaint.setColor(backgroundColor);
		errorPaint.setColor(errorColor);
	}

	/**
	 * The box has the ratio 1 / golden ratio. And the child content, i.e. the area
	 * where we draw the loading indicator bitmap, is diagonal, so we must rotate this child content
	 * box 45 degrees.
	 *
	 * The remaining length of the box after the child content inside is drawn is
	 * 0.618 * height. Compared to the full box height, this is in turn 0.382 of the full height.
	 */
	public static void createLoadingIndicatorBitmap(int width, int height, MetricsHelper metricsHelper) {
		// Replaces the shared bitmap on each call; every box's loading indicator is copied from
		// this one bitmap.
		loadingIndicatorBitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(loadingIndicatorBitmap);

		drawLoadingIndicatorBackground(metricsHelper, tempCanvas);

		Path stripePath = new Path();
		Point bottomLeft = new Point();
		Point topLeft = new Point();
		Point topRight = new Point();
		Point bottomRight = new Point();

		final double angle45Degrees = Math.sin(Math.toRadians(45));
		// Each stripe rises from stripPosX - interval at the band bottom to stripPosX + interval
		// at the top, so over a band about 2 * interval tall it slants at 45 degrees. Dividing by
		// sin 45 turns the wanted perpendicular thickness into a horizontal width: a golden height
		// of 62 gives interval 31, thickness 16 and stripeWidthHalf 11.
		int interval = metricsHelper.getGoldenChildContentHeight() / 2;

		// Vary the stripe width depending on the tile height.
		int stripeWidthHalf = (int) Math.round(Math.round(interval * 0.5f) / angle45Degrees) / 2;

		// Starting at -interval puts the first stripe at x = 0. The fill test uses the position
		// before drawing, so one stripe past the right edge is still drawn to cover the corner.
		int stripPosX = -interval;
		boolean canvasIsFilled;

		do {
			stripPosX += interval;
			canvasIsFilled = (tempCanvas.getWidth() - stripPosX) >= 0;

			bottomLeft.set(stripPosX - interval - stripeWidthHalf, metricsHelper.getGoldenChildContentBottom());
			topLeft.set(stripPosX + interval - stripeWidthHalf, metricsHelper.getGoldenChildContentTop());
			topRight.set(stripPosX + interval + stripeWidthHalf, metricsHelper.getGoldenChildContentTop());
			bottomRight.set(stripPosX - interval + stripeWidthHalf, metricsHelper.getGoldenChildContentBottom());

			stripePath.moveTo(bottomLeft.x, bottomLeft.y);
			stripePath.lineTo(topLeft.x, topLeft.y);
			stripePath.lineTo(topRight.x, topRight.y);
			stripePath.lineTo(bottomRight.x, bottomRight.y);
			stripePath.close();

			tempCanvas.drawPath(stripePath, loadingStripePaint);
		} while (canvasIsFilled);
	}

	private static void drawLoadingIndicatorBackground(MetricsHelper metricsHelper, Canvas tempCanvas) {
		float y1 = metricsHelper.getGoldenChildContentTop();
		float y2 = metricsHelper.getContentBottom();

		// The background runs from the golden top down to contentBottom, but drawLoadingIndicator
		// copies only the golden band from it.
		tempCanvas.drawRect(0, y1, tempCanvas.getWidth(), y2, loadingBackgroundPaint);
	}

	/**
	 * Callers hold the lock, so the status listener runs while it is held.
	 */
	private void setStatus(TimeboxStatus timeboxStatus) {
		this.status = timeboxStatus;
		if (statusChangedListener != null){
			statusChangedListener.onTimeboxStatusChanged(this);
		}
	}

	private void drawLoadingIndicator(Canvas canvas, TimeDefinition timeDefinition, MetricsHelper metricsHelper, float millisPerPixel) {
		// Source and destination rectangles are identical, so this box's slice of the shared
		// bitmap is copied 1:1 to the same place. Stripes therefore line up across neighbouring
		// boxes.
		Rect srcRect = new Rect(
			Math.round(getTimeboxStartPixelPos(timeDefinition, millisPerPixel)),
			metricsHelper.getGoldenChildContentTop(),
			Math.round(getTimeboxEndPixelPos(timeDefinition, millisPerPixel)),
			metricsHelper.getGoldenChildContentBottom()
		);

		Rect dstRect = new Rect(srcRect);

		canvas.drawBitmap(loadingIndicatorBitmap, srcRect, dstRect, null);
	}

	private void drawErrorIndicator(Canvas canvas, TimeDefinition timeDefinition, float millisPerPixel, MetricsHelper metricsHelper, Paint errorPaint) {
		float x1 = getTimeboxStartPixelPos(timeDefinition, millisPerPixel);
		float x2 = getTimeboxEndPixelPos(timeDefinition, millisPerPixel);
		float y1 = metricsHelper.getGoldenChildContentTop();
		float y2 = metricsHelper.getGoldenChildContentBottom();

		canvas.drawRect(x1, y1, x2, y2, errorPaint);
	}

	/**
	 * @return The pixel position of where the recording part of this timebox starts within the canvas.
	 */
	private float getTimeboxStartPixelPos(TimeDefinition timeDefinition, float millisPerPixel) {
		// The x position is the millisecond distance from the visible start divided by millis per
		// pixel. When start lies out of bounds and the start boundary is visible, the boundary is
		// used instead: a boundary 30 s after the visible start at 100 ms per pixel gives x = 300.
		long safeTimeStart = timeDefinition.getVisibleBoundedStart(start);
		long distanceMillis = safeTimeStart - timeDefinition.getVisibleStartTimeMillis();
		boolean outOfBounds = timeDefinition.isOutOfBounds(start) && timeDefinition.isVisible(timeDefinition.getStartTimeBoundaryMillis());
		long adjustedDistance = outOfBounds ? timeDefinition.getStartTimeBoundaryMillis() - timeDefinition.getVisibleStartTimeMillis() : distanceMillis;

		return adjustedDistance / millisPerPixel;
	}
	
	/**
	 * @param timeDefinition used to get the visible time range
	 * @return The pixel position of where the recording part of this timebox ends within the canvas.
	 */
	private float getTimeboxEndPixelPos(TimeDefinition timeDefinition, float millisPerPixel) {
		// Mirrors the start computation, using the end boundary when end lies out of bounds and
		// that boundary is visible.
		long safeTimeEnd = timeDefinition.getVisibleBoundedEnd(end);
		long distanceMillis = safeTimeEnd - timeDefinition.getVisibleStartTimeMillis();
		boolean outOfBounds = timeDefinition.isOutOfBounds(end) && timeDefinition.isVisible(timeDefinition.getEndTimeBoundaryMillis());
		long adjustedDistance = outOfBounds ? timeDefinition.getEndTimeBoundaryMillis() - timeDefinition.getVisibleStartTimeMillis() : distanceMillis;

		return adjustedDistance / millisPerPixel;
	}
}
