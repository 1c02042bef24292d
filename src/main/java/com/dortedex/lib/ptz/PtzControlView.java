/*
 * Turns touch gestures on an overlay into pan-tilt-zoom commands and draws short-lived feedback
 * circles. Every touch goes to a pinch detector and a tap detector. A confirmed single tap sends a
 * center command for the tapped point. A finished pinch sends a center command for the last focus
 * point, then a zoom command carrying the summed scale change. Commands go through the
 * PtzCoordinator, which must be set before the first touch, and a Timer, rebuilt after detach,
 * hides the tap circle after a delay.
 */
package com.dortedex.lib.ptz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzPoint;
import com.dortedex.lib.ptz.communication.PtzSize;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;

import java.util.Timer;
import java.util.TimerTask;

class PtzControlView extends View {
  private PtzCoordinator ptzCoordinator;
  private final ScaleGestureDetector zoomDetector;
  private final GestureDetector tapDetector;
  private final Paint indicatorPaint = new Paint();
  private float zoomIndicatorX;
  private float zoomIndicatorY;
  private float zoomSpan;
  private float centerIndicatorY;
  private float centerIndicatorX;
  private boolean shouldShowCenterIndicator;
  private boolean shouldShowZoomIndicator;
  private Timer timer;
  private TimerTask hideCenterIndicatorTask;
  /**
   * Semi-transparent white: the alpha byte 0x55 is 85 of 255.
   */
  private static final int CENTER_INDICATOR_COLOR = 0x55FFFFFF;
  /**
   * The stroke straddles the path, so a radius-25 circle drawn with a 50-pixel stroke covers a
   * solid disc of radius 50.
   */
  private static final int CENTER_INDICATOR_STROKE_WIDTH = 50;
  private static final int CENTER_INDICATOR_RADIUS = 25;
  private static final int CENTER_INDICATOR_TIME_MILLIS = 800;
  /**
   * Sum of the per-step scale changes during one pinch, not their product.
   */
  private float zoomScaleFactor;

  public PtzControlView(final Context context) {
    super(context);
    indicatorPaint.setColor(CENTER_INDICATOR_COLOR);
    indicatorPaint.setAntiAlias(true);
    indicatorPaint.setStrokeWidth(CENTER_INDICATOR_STROKE_WIDTH);
    indicatorPaint.setStyle(Paint.Style.STROKE);
    timer = new Timer();
    tapDetector = new GestureDetector(context, new GestureTap());
    zoomDetector = new ScaleGestureDetector(context, new GestureZoom());
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A cancelled Timer cannot schedule again, so the one dropped on detach is replaced here.
    if (timer == null)
      timer = new Timer();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    timer.cancel();
    timer = null;
    // Clearing the flag keeps a tap circle from reappearing after reattach, since its hide task
    // died with the old timer.
    hideCenterIndicatorTask = null;
    shouldShowCenterIndicator = false;
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    if (ptzCoordinator == null)
      throw new IllegalStateException("Must use setPtzCommunicator with your own PTZ client to able to send PTZ commands.");

    // Both detectors see every event; returning true claims the whole gesture so later moves and
    // the lift still arrive.
    zoomDetector.onTouchEvent(event);
    tapDetector.onTouchEvent(event);
    return true;
  }

  void setSize(int left, int top, int right, int bottom) {
    // Requires margin layout params, so the view must already sit in a parent such as PtzView's
    // FrameLayout; size comes from the edges, e.g. left 100 and right 500 give width 400.
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
    layoutParams.leftMargin = left;
    layoutParams.rightMargin = right;
    layoutParams.bottomMargin = bottom;
    layoutParams.topMargin = top;
    layoutParams.height = bottom - top;
    layoutParams.width = right - left;
    post(new Runnable() {
      @Override
      public void run() {
        requestLayout();
      }
    });
  }

  void setPtzCoordinator(PtzCoordinator ptzCoordinator) {
    this.ptzCoordinator = ptzCoordinator;
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    if (shouldShowCenterIndicator)
      canvas.drawCircle(centerIndicatorX, centerIndicatorY, CENTER_INDICATOR_RADIUS, indicatorPaint);
    if (shouldShowZoomIndicator) {
      // The outer radius is half the finger span, so the ring passes roughly through the two
      // fingers.
      canvas.drawCircle(zoomIndicatorX, zoomIndicatorY, zoomSpan / 2, indicatorPaint);
      canvas.drawCircle(zoomIndicatorX, zoomIndicatorY, CENTER_INDICATOR_RADIUS, indicatorPaint);
    }
  }

  private void placeCenterIndicator(float x, float y) {
    centerIndicatorX = x;
    centerIndicatorY = y;
    shouldShowCenterIndicator = true;

    // Cancelling the pending hide lets a new tap restart the full 800 ms display instead of being
    // cut short by an older task.
    if (hideCenterIndicatorTask != null)
      hideCenterIndicatorTask.cancel();

    hideCenterIndicatorTask = new TimerTask() {
      @Override
      public void run() {
        // Runs on the Timer's own thread, hence postInvalidate instead of invalidate.
        shouldShowCenterIndicator = false;
        postInvalidate();
      }
    };
    timer.schedule(hideCenterIndicatorTask, CENTER_INDICATOR_TIME_MILLIS);
    invalidate();
  }

  private boolean placeZoomIndicator(final ScaleGestureDetector detector) {
    zoomIndicatorX = detector.getFocusX();
    zoomIndicatorY = detector.getFocusY();
    zoomSpan = detector.getCurrentSpan();
    invalidate();
    return true;
  }

  private class GestureTap extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onSingleTapConfirmed(final MotionEvent event) {
      AxisLog.d("PTZ onTouchEvent " + event.getX() + " " + event.getY());
      ptzCoordinator.executeCommand(new PtzCenterCommand(getPoint(event),
              new PtzSize(getWidth(), getHeight())));
      placeCenterIndicator(event.getX(), event.getY());
      return true;
    }
  }

  private class GestureZoom extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    @Override
    public boolean onScaleBegin(final ScaleGestureDetector detector) {
      shouldShowZoomIndicator = true;
      // Starts the sum at the first step's change; a factor of 1 gives 0.
      zoomScaleFactor = getZoomScaleFactorDifference(detector);
      return placeZoomIndicator(detector);
    }

    @Override
    public boolean onScale(final ScaleGestureDetector detector) {
      // For example, after a start of 0, steps of 1.1 and then 0.95 sum to 0.1 - 0.05 = 0.05.
      zoomScaleFactor += getZoomScaleFactorDifference(detector);
      return placeZoomIndicator(detector);
    }

    @Override
    public void onScaleEnd(final ScaleGestureDetector detector) {
      shouldShowZoomIndicator = false;
      AxisLog.d("PTZ onScaleEnd " + zoomIndicatorX + " " + zoomIndicatorY + " zoomScaleFactor: " + zoomScaleFactor);
      // Focus coordinates are truncated here, so 10.6 becomes 10, while taps are rounded.
      final PtzPoint ptzPoint = new PtzPoint((int) zoomIndicatorX, (int) zoomIndicatorY);
      ptzCoordinator.executeCommand(new PtzCenterCommand(ptzPoint,
              new PtzSize(getWidth(), getHeight())));
      ptzCoordinator.executeCommand(new PtzZoomCommand(zoomScaleFactor));
      invalidate();
    }

    private float getZoomScaleFactorDifference(ScaleGestureDetector detector) {
      return detector.getScaleFactor() - 1;
    }
  }

  @NonNull
  private PtzPoint getPoint(final MotionEvent event) {
    return new PtzPoint(Math.round(event.getX()), Math.round(event.getY()));
  }
}
