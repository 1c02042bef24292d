/*
 * Hosts the gesture overlay as its only child and forwards configuration to it; touches that reach
 * the frame itself are consumed.
 */
package com.dortedex.lib.ptz;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dortedex.lib.ptz.communication.PtzCommunicator;

public class PtzView extends FrameLayout {
  private final PtzControlView ptzControlView;

  public PtzView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    ptzControlView = new PtzControlView(context);
    addView(ptzControlView);
  }

  public void setPtzCommunicator(PtzCommunicator ptzCommunicator) {
    // Each call wraps the communicator in a new coordinator, replacing the previous one.
    ptzControlView.setPtzCoordinator(new PtzCoordinator(ptzCommunicator));
  }

  public void resizeControlView(int left, int top, int right, int bottom) {
    ptzControlView.setSize(left, top, right, bottom);
  }

  public void setControlViewActive(final boolean enableControlView) {
    // Posted, so it may be called off the UI thread; GONE removes the overlay from layout and
    // touch handling.
    post(new Runnable() {
      @Override
      public void run() {
        ptzControlView.setVisibility(enableControlView ? VISIBLE : GONE);
      }
    });
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    return true;
  }
}
