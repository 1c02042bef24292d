package com.dortedex.lib.timeline;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.content.Border;
import com.dortedex.lib.timeline.content.CenterMarker;
import com.dortedex.lib.timeline.content.ContentArea;
import com.dortedex.lib.timeline.content.MetricsHelper;
import com.dortedex.lib.timeline.content.OutOfBoundsArea;
import com.dortedex.lib.timeline.content.PunchInOutArea;
import com.dortedex.lib.timeline.content.TimeIntervalMarkers;
import com.dortedex.lib.timeline.content.UiTimebox;
import com.dortedex.lib.timeline.listeners.CurrentTimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;
import com.dortedex.lib.util.DateUtils;
import com.dortedex.lib.util.DecelerationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Custom view to draw timeboxes, time scale and center marker.
 */
public class TimelineView extends View implements TimeboxStatusChangedListener {

	private static final String TAG = "TimelineView";

	/** Four hours. */
	private static final long TIMEBOX_INTERVAL_MILLIS = 14400000L;

	// Default values.
	private static final int DEFAULT_EXPORT_INTERVAL_MILLIS = 300000;
	/**
	 * Both export defaults are 300 000 ms, five minutes.
	 */
	private static final int DEFAULT_MAX_EXPORT_INTERVAL_MILLIS = 300000;
	/**
	 * 30 000 ms, thirty seconds.
	 */
	private static final int DEFAULT_MIN_VISIBLE_INTERVAL_MILLIS = 30000;
	private static final int DEFAULT_TIMELINE_LENGTH_DAYS = 7;
	private static final int DEFAULT_SPACE_BOTTOM = 0; // px
	private static final float DEFAULT_BORDER_WIDTH = 2;

	private static final int INVALID_POINTER_ID = -1;

	// Timeline attributes.
	/** Default interval used to calculate timeboxes. */
	private int defaultExportIntervalMillis;
	/** Max interval that can be exported at once. */
	private int maxExportIntervalMillis;
	/** Minimum visible interval, e.g. limit zooming. */
	private int minVisibleIntervalMillis;
	/** The total length of the timeline (currently days supported only). */
	private int timelineLengthDays;

	/** The time defining the visible interval. */
	private TimeDefinition timeDefinition;

	/** Content background color. */
	private int backgroundColor;

	/** Border color. */
	private int borderColor;
	private float borderWidth;

	private int spaceBottom;

	/** Time marker text color. */
	private int intervalTextColor;

	/** Time marker text line color. */
	private int intervalLineColor;

	/** Center time foreground. */
	private int centerTimeForegroundColor;

	/** Center time background. */
	private int centerTimeBackgroundColor;

	/** Center line color. */
	private int centerLineColor;

	/** Color for Out of bounds area. */
	private int outOfBoundsColor;

	/** Basic foreground color. */
	private int foregroundColor;

	/** Loading timebox stripe color. */
	private int loadingTimeboxStripeColor;

	/** Loading timebox background color. */
	private int loadingTimeboxBackgroundColor;

	/** Error timebox color. */
	private int errorTimeboxColor;

	/** Colors for events. */
	private ArrayList<Integer> prioColors = new ArrayList<Integer>();

	private int canvasWidth;

	/** Determines if the punch in/out mode is enabled. */
	private boolean punchInOutMode;
	private int punchInOutColor;

	/** Allows to animate center time. */
	private PlayAnimationState playAnimationState = new PlayAnimationState();

	private TimeboxManager timeboxManager = new TimeboxManager(this);

	// Content.
	private ContentArea contentArea;
	private OutOfBoundsArea outOfBoundsArea;
	private PunchInOutArea punchInOutArea;
	private Border border;
	private CenterMarker centerMarker;
	private TimeIntervalMarkers timeIntervalMarkers;

	private MetricsHelper metricsHelper;

	/**
	 * Copy-on-write lists let listeners be added or removed while a notification loop or a posted
	 * runnable is iterating, without a ConcurrentModificationException.
	 */
	private final List<TimeChangedListener> timeChangedListeners = new CopyOnWriteArrayList<TimeChangedListener>();
	private final List<TimelineUserInteractionListener> userInteractionListeners = new CopyOnWriteArrayList<TimelineUserInteractionListener>();
	private final List<CurrentTimeboxStatusChangedListener> currentTimeboxStatusChangedListeners = new CopyOnWriteArrayList<CurrentTimeboxStatusChangedListener>();
	private final List<TimeboxStatusChangedListener> timeboxStatusChangedListeners = new CopyOnWriteArrayList<TimeboxStatusChangedListener>();

	private boolean shouldCreateLoadingBitmap;
	private float millisPerPixel;

	// Drag animation.
	private float lastTouchX;
	private int activePointerId;

	private DecelerationHandler decelerationHandler;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private VelocityTracker velocityTracker;

	/** Saved center time. */
	private static long savedCenterTime = 0;
	/**
	 * Holds the visible interval in milliseconds, not a pixel width.
	 */
	private static int savedWidth = 0;

	private long millisSinceLastTimebox = 0;

	private boolean userInteractionStarted;

	public TimelineView(Context context) {
		this(context, null);
	}

	public TimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Must run before the TimeDefinition is built, because the definition is built from these
		// attribute values.
		setupCustomAttributes(attrs);

		// Create time definition with custom attributes or saved values.
		if (savedCenterTime != 0 && savedWidth != 0) {
			timeDefinition = new TimeDefinition(System.currentTimeMillis(), savedCenterTime, savedWidth,
					defaultExportIntervalMillis, maxExportIntervalMillis, minVisibleIntervalMillis,
					timelineLengthDays);
		}
		else {
			timeDefinition = new TimeDefinition(System.currentTimeMillis(),
					defaultExportIntervalMillis, maxExportIntervalMillis, minVisibleIntervalMillis,
					timelineLengthDays);
		}

		metricsHelper = new MetricsHelper(getResources().getDisplayMetrics().density, spaceBottom);

		// Add listeners.
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		gestureDetector = new GestureDetector(context, new GestureListener());

		// Set on the UiTimebox class rather than per view, using the colors read by
		// setupCustomAttributes.
		UiTimebox.setEventColors(prioColors);
		UiTimebox.setTimeboxColors(loadingTimeboxStripeColor, loadingTimeboxBackgroundColor, errorTimeboxColor);
	}

	public void updateEndTime() {
		updateEndTime(false);
	}

	/**
	 * Updates the end time only.
	 * @param shouldRoundSeconds Whether or not the seconds should be rounded down
	 */
	public void updateEndTime(boolean shouldRoundSeconds) {

		long endTime = System.currentTimeMillis();
		if (shouldRoundSeconds) {
			// Integer division drops the sub-second part. For example, 12 345 ms becomes 12 000.
			endTime = (endTime / 1000L) * 1000L;
		}
		timeDefinition.updateEndTimeBoundary(endTime);

		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// All content drawers are rebuilt on every size change and must exist before the first
		// onDraw. The center marker is placed at w / 2.
		metricsHelper.updateMetrics(h);
		contentArea = new ContentArea(backgroundColor);
		border = new Border(borderColor, borderWidth);
		centerMarker = new CenterMarker(timeDefinition, centerTimeForegroundColor, centerTimeBackgroundColor,
				centerLineColor, metricsHelper, w / 2);
		timeIntervalMarkers = new TimeIntervalMarkers(timeDefinition,
				intervalTextColor, intervalLineColor, metricsHelper);
		outOfBoundsArea = new OutOfBoundsArea(outOfBoundsColor, backgroundColor, metricsHelper);
		punchInOutArea = new PunchInOutArea(punchInOutColor);

		if (w != 0 && h != 0) {
			shouldCreateLoadingBitmap = true;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A handler only exists once the view is attached, so deceleration is created here rather
		// than in the constructor.
		decelerationHandler = new DecelerationHandler(decelerationCallback, getHandler());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		AxisLog.i(TAG, "Timeline detached.");

		// Clear timeboxes.
		timeboxManager.clearTimeboxes();
	}

	public void setFetchTimeboxFromServer(FetchTimeboxFromServer server) {
		timeboxManager.setFetchTimeboxFromServer(server);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Both detectors see every event before the manual drag tracking below.
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final float x = ev.getX();
				lastTouchX = x;

				activePointerId = ev.getPointerId(0);

				// A new touch halts any fling still running.
				decelerationHandler.stopAnimation();

				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(ev);

				break;
			}

			case MotionEvent.ACTION_MOVE: {
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				final float x = ev.getX(pointerIndex);

				// While pinching, dragging is suppressed, but lastTouchX is still updated so the
				// view does not jump when the pinch ends.
				if (!scaleDetector.isInProgress()) {
					scrollTime(x - lastTouchX);
					velocityTracker.addMovement(ev);
				}

				lastTouchX = x;
				break;
			}

			case MotionEvent.ACTION_UP: {
				activePointerId = INVALID_POINTER_ID;

				velocityTracker.addMovement(ev);
				velocityTracker.computeCurrentVelocity(1); //TODO: add units

				decelerationHandler.startAnimation(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());

				velocityTracker.recycle();
				velocityTracker = null;

				if (activePointerId == INVALID_POINTER_ID &&
						userInteractionStarted && !decelerationHandler.isMoving()) {
					timelineStopped();
				}

				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				activePointerId = INVALID_POINTER_ID;
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				// This extracts the index of the pointer that is leaving from the packed action
				// value.
				final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
						>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = ev.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					lastTouchX = ev.getX(newPointerIndex);
					activePointerId = ev.getPointerId(newPointerIndex);
				}
				break;
			}
		}

		// All events are consumed, so the view keeps receiving MOVE and UP for the gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long startTime = System.currentTimeMillis();

		int newCanvasWidth = canvas.getWidth();
		if (newCanvasWidth == 0) {
			AxisLog.e(TAG, "newCanvasWidth == 0");
		}
		else {
			// Save canvas width for updating timeboxes
			canvasWidth = newCanvasWidth;
		}

		// Example: 3 600 000 ms visible across 1 200 px gives 3 000 ms per pixel. When the canvas
		// reports zero width, the last nonzero width is reused.
		millisPerPixel = (float) timeDefinition.getVisibleTimeIntervalMillis() / (float) canvasWidth;

		contentArea.draw(canvas, metricsHelper, timeDefinition, millisPerPixel);
		timeIntervalMarkers.draw(canvas, millisPerPixel);

		// The loading bitmap needs the real canvas size, so it is built lazily on the first draw
		// after a nonzero size change.
		if (shouldCreateLoadingBitmap) {
			UiTimebox.createLoadingIndicatorBitmap(canvas.getWidth(), canvas.getHeight(), metricsHelper);
			shouldCreateLoadingBitmap = false;
		}
		// Later layers paint over earlier ones. Out-of-bounds shading, the punch area, the center
		// marker and the border are drawn on top of the timeboxes.
		for (UiTimebox uiTimebox : timeboxManager.getTimeboxes()) {
			uiTimebox.draw(canvas, timeDefinition, millisPerPixel, metricsHelper);
		}

		outOfBoundsArea.draw(canvas, timeDefinition, millisPerPixel);
		if (punchInOutMode) {
			punchInOutArea.draw(canvas, timeDefinition, millisPerPixel, metricsHelper);
		}
		centerMarker.draw(canvas, timeDefinition);
		border.draw(canvas, metricsHelper);

		AxisLog.v(TAG, "Time to draw timeline: " + (System.currentTimeMillis() - startTime));

		TestDebugSupport.getInstance().updateViewTag(this, timeDefinition,
				timeIntervalMarkers, timeboxManager.getTimeboxes(), punchInOutMode);
	}

	@Override
	public void onTimeboxStatusChanged(final UiTimebox uiTimebox) {
		Runnable runnable = new Runnable() {
			public void run() {
				invalidate();
				// Report to current timebox listener.
				if (timeboxManager.isTimeboxOverlapping(uiTimebox, timeDefinition.getCenterTimeMillis())) {
					for (CurrentTimeboxStatusChangedListener listener : currentTimeboxStatusChangedListeners) {
						listener.onCurrentTimeboxStatusChanged(uiTimebox.getStatus());
					}
				}

				// Report to general listeners.
				for (TimeboxStatusChangedListener listener : timeboxStatusChangedListeners) {
					listener.onTimeboxStatusChanged(uiTimebox);
				}
			}
		};

		// Status changes may arrive from any thread. Redraw and listener callbacks run only on the
		// main thread: directly if already there, otherwise posted. With no handler, because the
		// view is not attached, the notification is dropped.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			runnable.run();
		}
		else if (getHandler() != null) {
			getHandler().post(runnable);
		}
	}

	/**
	 * Add listener to get notified when time is changed by user.
	 */
	public void addTimeChangedListener(TimeChangedListener listener) {
		timeChangedListeners.add(listener);
	}

	/**
	 * Add listener to get notified when when user drags timeline or start playback.
	 */
	public void addTimelineUserInteractionListener(TimelineUserInteractionListener listener) {
		userInteractionListeners.add(listener);
	}

	/**
	 * Add listener to get notified when the status of the current timebox changes.
	 */
	public void addCurrentTimeboxStatusChangedLister(CurrentTimeboxStatusChangedListener listener) {
		currentTimeboxStatusChangedListeners.add(listener);
	}

	/**
	 * Remove listener.
	 */
	public void removeTimeChangedListener(TimeChangedListener listener) {
		timeChangedListeners.remove(listener);
	}

	/**
	 * Remove listener.
	 */
	public void removeTimelineUserInteractionListener(TimelineUserInteractionListener listener) {
		userInteractionListeners.remove(listener);
	}

	/**
	 * Remove listener.
	 */
	public void removeCurrentTimeboxStatusChangedLister(CurrentTimeboxStatusChangedListener listener) {
		currentTimeboxStatusChangedListeners.remove(listener);
	}

	/**
	 * Set listener to get notified when time is changed by user.
	 */
	public void setTimeChangedListener(TimeChangedListener listener) {
		addTimeChangedListener(listener);
	}

	/**
	 * Add listener to get notified when when user drags timeline or start playback.
	 */
	public void setTimelineUserInteractionListener(TimelineUserInteractionListener listener) {
		addTimelineUserInteractionListener(listener);
	}

	/**
	 * Add listener to get notified when the status of the current timebox changes.
	 */
	public void setCurrentTimeboxStatusChangedLister(CurrentTimeboxStatusChangedListener listener) {
		addCurrentTimeboxStatusChangedLister(listener);
	}

	/**
	 * Check if all loading events in the current time interval has been loaded.
	 * @return True if all timeboxes visible in the current time interval are done.
	 */
	public boolean isLoadingUiEventsDone() {
		for (UiTimebox uiTimebox : timeboxManager.getTimeboxes()) {
			if (timeDefinition.isVisible(uiTimebox.start, uiTimebox.end) && !uiTimebox.isDone()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the center time, i.e the milliseconds in the center of the timeline.
	 * @return milliseconds
	 */
	public long getCenterTime() {
		return timeDefinition.getCenterTimeMillis();
	}

	/**
	 * Returns visible end time
	 * @return milliseconds
	 */
	public long getVisibleEndTime() {
		return timeDefinition.getVisibleEndTimeMillis();
	}

	/**
	 * Returns visible start time
	 * @return milliseconds
	 */
	public long getVisibleStartTime() {
		return timeDefinition.getVisibleStartTimeMillis();
	}

	/**
	 * @return Timline end time
	 */
	public long getEndTime() {
		return timeDefinition.getEndTimeBoundaryMillis();
	}

	/**
	 * @return Timeline start time
	 */
	public long getStartTime() {
		return timeDefinition.getStartTimeBoundaryMillis();
	}

	/**
	 * Save the center time and visible width, used when creating a new timeline.
	 */
	public void saveCenterTimeAndWidth() {
		savedWidth = timeDefinition.getVisibleTimeIntervalMillis();
		savedCenterTime = timeDefinition.getCenterTimeMillis();
	}

	/**
	 * Set centerTime for the timeline.
	 * @param centerTime Times in millis.
	 */
	public void setCenterTime(final long centerTime) {
		AxisLog.v(TAG, "set center " + DateUtils.millisToString(centerTime));

		timeDefinition.updateVisibleTimeInterval(centerTime - timeDefinition.getCenterTimeMillis());
		invalidate();
	}

	/**
	 * Set centerTime and start play-animation if needed.
	 * @param timestampMillis Time in millis.
	 */
	public void setCenterTimeSyncronizedAnimation(long timestampMillis) {
		AxisLog.v(TAG, "set center animation timestampMillis=" + timestampMillis);

		playAnimationState.update(timestampMillis);
		if (playAnimationState.shouldStart()) {
			playAnimationRunnable.run();
		}
	}

	/**
	 * Animate the centerTime.
	 */
	public void animateCenterTime(final long timeMillis) {
		AxisLog.v(TAG, "animate center time timeMillis=" + DateUtils.millisToString(timeMillis));

		// Each step reposts whatever this field holds, so a later call takes over the posted
		// chain.
		animateCenterTimeRunnable = new AnimateCenterTimeRunnable(timeMillis);
		// Post this runnable to post it at the end of the queue.
		getHandler().post(animateCenterTimeRunnable);
	}

	private AnimateCenterTimeRunnable animateCenterTimeRunnable;
	private class AnimateCenterTimeRunnable implements Runnable {
		private static final int ANIMATION_VELOCITY_FACTOR = 50;

		private long toTime;
		private long directionMultiplier;

		public AnimateCenterTimeRunnable(long toTime) {
			this.toTime = toTime;
			// The direction is fixed when the runnable is created and is not re-read while it
			// runs.
			directionMultiplier = toTime < timeDefinition.getCenterTimeMillis() ? -1 : 1;
		}

		@Override
		public void run() {
			if (isVisibleEndAtTimeboxStart()) {
				updateUiTimeboxes(false);
			}

			// Each step moves about 50 pixels' worth of time. At 3 000 ms/px that is 150 000 ms
			// per posted step. millisPerPixel is truncated to a whole number of milliseconds
			// first.
			long newCenterTime = timeDefinition.getCenterTimeMillis()
					+ ((long) millisPerPixel * ANIMATION_VELOCITY_FACTOR * directionMultiplier);

			// Both sides are multiplied by the direction, so one test covers both directions. With
			// -1 it reads newCenterTime >= toTime. Once the next step would overshoot, the center
			// snaps to toTime and the chain ends.
			if (directionMultiplier * newCenterTime <= toTime * directionMultiplier) {
				setCenterTime(newCenterTime);
				if (getHandler() != null) {
					getHandler().post(animateCenterTimeRunnable);
				}
			} else {
				setCenterTime(toTime);
				notifyOnTimeChanged();
			}
		}
	}

	/**
	 * Stop playing animation.
	 */
	public void stopPlayAnimation() {
		getHandler().removeCallbacks(playAnimationRunnable);
	}

	public float getMillisPerPixel() {
		return millisPerPixel;
	}

	public void cancelTimeboxes() {
		timeboxManager.clearTimeboxes();
	}

	public void updateUiTimeboxes(boolean forceUpdate) {
		// This overload always clears the list before rebuilding; forceUpdate is passed through
		// unchanged.
		updateUiTimeboxes(true, forceUpdate);
	}

	public void setPunchOutTime() {
		timeDefinition.setPunchOutTimeMillis();
		invalidate();
	}

	public void setPunchInTime() {
		timeDefinition.setPunchInTimeMillis();

		invalidate();
	}

	public void enablePunchInOutMode() {
		punchInOutMode = true;
		// Turning punch mode on resets the visible interval to the default export interval.
		timeDefinition.setDefaultExportInterval();

		invalidate();
	}

	public void disablePunchInOutMode() {
		punchInOutMode = false;

		invalidate();
	}

	/**
	 * @return Return punch in time.
	 */
	public long getPunchInTimeInMillis() {
		return timeDefinition.getPunchInTimeMillis();
	}

	/**
	 * @return Return punch out time.
	 */
	public long getPunchOutTimeInMillis() {
		return timeDefinition.getPunchOutTimeMillis();
	}

	/**
	 * Returns true if the user is dragging [the timeline]
	 * @return Is user interaction ongoing.
	 */
	public boolean isUserInteractionOngoing() {
		return userInteractionStarted;
	}

	/**
	 * Checks if the current time is at the end of the timeline.
	 * @return true if the timeline is at the end time, i.e. now.
	 */
	public boolean isAtEndTime() {
		// A center past the end boundary also counts as being at the end.
		return timeDefinition.getCenterTimeMillis() >= timeDefinition.getEndTimeBoundaryMillis();
	}

	/**
	 * Return the status of the timebox at the center time.
	 * @return timebox status, or UNKNOWN if there is no timebox
	 */
	public TimeboxStatus getCurrentTimeboxStatus() {
		UiTimebox uiTimebox = timeboxManager.getTimebox(timeDefinition.getCenterTimeMillis());

		if (uiTimebox == null) {
			return TimeboxStatus.UNKNOWN;
		}

		return uiTimebox.getStatus();
	}

	/**
	 * Sets if the time interval markers should show week day name between dates
	 * or not.
	 * @param enabled Set if week day names should be shown or not.
	 */
	public void setWeekDayModeEnabled(boolean enabled) {
		DateTimeUtil.setWeekDayModeEnabled(enabled);
	}

	void addTimeboxStatusChangedListener(TimeboxStatusChangedListener listener) {
		timeboxStatusChangedListeners.add(listener);
	}

	void removeTimeboxStatusChangedListener(TimeboxStatusChangedListener listener) {
		timeboxStatusChangedListeners.remove(listener);
	}

	private void clickInTimeline(float x) {
		// A tap maps to the time span of one pixel. At x = 100 and 3 000 ms/px, that is start +
		// 300 000 to start + 303 000.
		long startTime = timeDefinition.getVisibleStartTimeMillis() + (long) (x * millisPerPixel);
		long endTime = startTime + (long) (millisPerPixel);

		for (TimelineUserInteractionListener listener : userInteractionListeners) {
			listener.onTimelineClick(startTime, endTime);
		}
	}

	/**
	 * Scroll (drag) timeline time
	 * @param dx Difference (translation) on x axis
	 */
	private void scrollTime(float dx) {
		// Check out of bounds
		if (timeDefinition.isCenterTimeOutOfBounds(dx)) {
			return;
		}

		// A finger moving right shows earlier time. For example, dx = 10 px at 60 000 ms/px
		// scrolls by -600 000 ms.
		int intervalToScroll = Math.round(-1 * dx * millisPerPixel);
		timeDefinition.updateVisibleTimeInterval(intervalToScroll);

		updateUiTimeboxes(false);
		// The timeboxes were just rebuilt for the new position, so the boundary tracker is
		// resynced here. Otherwise the next animation frame would read the jump as a boundary
		// crossing.
		millisSinceLastTimebox = getTimeSinceLastTimebox();

		// A zero-length move still refreshes timeboxes and redraws, but it neither starts an
		// interaction nor notifies listeners.
		if (dx != 0) {
			if (!userInteractionStarted) {
				userInteractionStart();
			}

			notifyOnTimeChanged();
		}

		invalidate();
	}

	private void updateUiTimeboxes(boolean shouldClearList, boolean forceUpdate) {
		timeboxManager.updateUiTimeboxes(timeDefinition, millisPerPixel, shouldClearList, forceUpdate);
	}

	/**
	 * User has started to drag
	 */
	private void userInteractionStart() {
		userInteractionStarted = true;
		for (TimelineUserInteractionListener listener : userInteractionListeners) {
			listener.onUserInteractionStarted();
		}
	}

	/**
	 * User has stopped dragging and timeline has stopped moving
	 */
	private void timelineStopped() {
		userInteractionStarted = false;
		for (TimelineUserInteractionListener listener : userInteractionListeners) {
			listener.onTimelineStopped();
		}
	}

	/**
	 * Setup custom default values with values set in application.
	 */
	private void setupCustomAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TimelineView);

		// Timeline attributes
		defaultExportIntervalMillis = a.getInt(R.styleable.TimelineView_axis_defaultExportIntervalMillis,
				DEFAULT_EXPORT_INTERVAL_MILLIS);
		maxExportIntervalMillis = a.getInt(R.styleable.TimelineView_axis_maxExportIntervalMillis,
				DEFAULT_MAX_EXPORT_INTERVAL_MILLIS);
		minVisibleIntervalMillis = a.getInt(R.styleable.TimelineView_axis_minVisibleTimeIntervalMillis,
				DEFAULT_MIN_VISIBLE_INTERVAL_MILLIS);
		timelineLengthDays = a.getInt(R.styleable.TimelineView_axis_timelineLengthDays,
				DEFAULT_TIMELINE_LENGTH_DAYS);

		// Graphic attributes.
		backgroundColor = a.getColor(R.styleable.TimelineView_axis_contentBackground, Color.WHITE);

		borderColor = a.getColor(R.styleable.TimelineView_axis_borderColor, Color.DKGRAY);
		borderWidth = a.getFloat(R.styleable.TimelineView_axis_borderWidth, DEFAULT_BORDER_WIDTH);

		spaceBottom = a.getDimensionPixelSize(R.styleable.TimelineView_axis_spaceBottom, DEFAULT_SPACE_BOTTOM);

		foregroundColor = a.getColor(R.styleable.TimelineView_axis_foreground, Color.BLACK);
		outOfBoundsColor = a.getColor(R.styleable.TimelineView_axis_outOfBoundsColor, Color.GRAY);

		punchInOutColor = a.getColor(R.styleable.TimelineView_axis_punchInOutColor,
				getResources().getColor(R.color.export_exclude));

		centerLineColor = a.getColor(R.styleable.TimelineView_axis_centerLineColor, Color.BLACK);
		centerTimeBackgroundColor = a.getColor(R.styleable.TimelineView_axis_centerTimeBackground, Color.LTGRAY);
		centerTimeForegroundColor = a.getColor(R.styleable.TimelineView_axis_centerTimeForeground, Color.BLACK);

		intervalLineColor = a.getColor(R.styleable.TimelineView_axis_intervalLineColor, Color.LTGRAY);
		// The default here is foregroundColor, so that attribute must be read first.
		intervalTextColor = a.getColor(R.styleable.TimelineView_axis_intervalTextColor, foregroundColor);

		// Event colors
		prioColors.add(a.getColor(R.styleable.TimelineView_axis_prio1EventColor,
				getResources().getColor(R.color.event_unknown)));
		prioColors.add(a.getColor(R.styleable.TimelineView_axis_prio2EventColor, Color.RED));
		prioColors.add(a.getColor(R.styleable.TimelineView_axis_prio3EventColor, Color.BLUE));
		prioColors.add(a.getColor(R.styleable.TimelineView_axis_prio4EventColor, Color.DKGRAY));
		prioColors.add(a.getColor(R.styleable.TimelineView_axis_prio5EventColor, Color.TRANSPARENT));
		prioColors.add(a.getColor(R.styleable.TimelineView_axis_prio6EventColor, Color.TRANSPARENT));

		loadingTimeboxStripeColor = a.getColor(R.styleable.TimelineView_axis_loadingTimeboxStripeColor, Color.GRAY);
		loadingTimeboxBackgroundColor = a.getColor(R.styleable.TimelineView_axis_loadingTimeboxBackgroundColor,
				Color.LTGRAY);
		errorTimeboxColor = a.getColor(R.styleable.TimelineView_axis_errorTimeboxColor,
				getResources().getColor(R.color.timebox_error));

		// The TypedArray is returned to the system once all values are read; it must not be used
		// afterwards.
		a.recycle();
	}

	/**
	 * Get time since last timebox based on end time and interval bounds.
	 * @return Time in millis.
	 */
	private long getTimeSinceLastTimebox() {
		// This is the remainder of the visible end within a four-hour grid counted from epoch
		// zero. For example, an end of 18 000 000 ms gives 3 600 000, one hour past a boundary.
		return timeDefinition.getVisibleEndTimeMillis() % TIMEBOX_INTERVAL_MILLIS;
	}

	/**
	 * Checks if the end time is at start of timebox. A new timebox needs to be
	 * added to the list.
	 */
	private boolean isVisibleEndAtTimeboxStart() {
		long timeSinceLastTimebox = getTimeSinceLastTimebox();
		// A remainder smaller than the one stored from the previous step means the visible end has
		// just crossed a four-hour boundary. For example, 14 399 000 before and 1 000 now returns
		// true. Moving backwards across a boundary raises the remainder instead, so that case
		// returns false.
		boolean isEndAtTimeboxStart = millisSinceLastTimebox > timeSinceLastTimebox;

		// The stored value is overwritten on every call, so the check must run once per step. A
		// second call in the same step would compare against the value just stored and return
		// false.
		millisSinceLastTimebox = timeSinceLastTimebox;

		return isEndAtTimeboxStart;
	}

	/**
	 * Play-animate the centerTime.
	 */
	private Runnable playAnimationRunnable = new Runnable() {
		@Override
		public void run() {
			// Do not add anything before this!
			if (isVisibleEndAtTimeboxStart()) {
				// Add new timebox when the next segment has started.
				updateUiTimeboxes(false);
			}

			// The boundary check above must run before this shift, so it compares the end as it
			// was before this frame's move.
			long deltaMillis = playAnimationState.getDelta(millisPerPixel);
			timeDefinition.updateVisibleTimeInterval(deltaMillis);

			invalidate();

			// At or past the end the center is clamped to the end boundary. Listeners get
			// onEndTimeReached instead of onTimeChanged, and no next frame is scheduled.
			if (timeDefinition.getCenterTimeMillis() >= timeDefinition.getEndTimeBoundaryMillis()) {
				AxisLog.v("Animation is at end of timeline. Report end time reached.");

				// Adjust to always be at end time.
				setCenterTime(timeDefinition.getEndTimeBoundaryMillis());

				for (TimeChangedListener listener : timeChangedListeners) {
					listener.onEndTimeReached();
				}

				return;
			}
			notifyOnTimeChanged();


			// The next frame is posted only while the play state still has millis, and only while
			// attached.
			if (playAnimationState.hasMillis() && getHandler() != null) {
				getHandler().postDelayed(playAnimationRunnable, playAnimationState.getDelay(deltaMillis));
			}
			else {
				AxisLog.v(TAG, "playAnimation stopped.");
			}
		}
	};

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private static final int POWER_ZOOM_FACTOR = 5;

		@Override
		public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
			// Raising the pinch factor to the fifth power speeds up zoom. For example, a factor of
			// 1.1 becomes about 1.61.
			float scaleFactor = (float) Math.pow(scaleGestureDetector.getScaleFactor(), POWER_ZOOM_FACTOR);

			timeDefinition.updateVisibleTimeInterval(scaleFactor);

			if (!userInteractionStarted) {
				userInteractionStart();
			}

			updateUiTimeboxes(false);
			// Same resync as after a drag, so the zoom jump is not seen as a boundary crossing.
			millisSinceLastTimebox = getTimeSinceLastTimebox();

			invalidate();

			return true;
		}
	}

	/**
	 * Simple on gesture listener to detect tap events.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			AxisLog.v(TAG, "onSingleTapConfirmed()");

			clickInTimeline(e.getX());

			return super.onSingleTapConfirmed(e);
		}
	}

	/**
	 * Report time changed to listeners.
	 */
	private void notifyOnTimeChanged() {
		for (TimeChangedListener listener : timeChangedListeners) {
			listener.onTimeChanged(timeDefinition.getCenterTimeMillis());
		}
	}

	DecelerationHandler.DecelerationCallback decelerationCallback = new DecelerationHandler.DecelerationCallback() {

		@Override
		public void translate(float dx, float dy) {
			scrollTime(dx);
		}

		@Override
		public void stopped() {
			// A fling that ends reports a stop only if an interaction was started.
			if (userInteractionStarted) {
				timelineStopped();
			}
		}
	};

}
