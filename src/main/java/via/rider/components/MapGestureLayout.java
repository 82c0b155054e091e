/*
 * Taps each touch event in onInterceptTouchEvent before the parent's normal handling and passes it
 * to a GestureDetectorCompat, a ScaleGestureDetector and an optional TouchListener. Pan, pinch
 * zoom and touch-up reports go out only while gesturesEnabled is set. Double tap, scroll notices
 * and touch-down are reported either way. The scaling flag is set when a pinch begins and cleared
 * when the last finger lifts, which lets onScroll and onTouchUp tell a pinch from a one-finger
 * drag. The ZoomListener comes from the Context when the Context implements the interface, or from
 * setZoomListener.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import via.rider.infra.logging.ViaLogger;
import via.rider.callbacks.TouchListener;

/**
 * Observes touch events passing to its children and reports map gestures
 * (pan, pinch zoom, double tap) to a ZoomListener.
 */
public class MapGestureLayout extends FrameLayout {

  private static final ViaLogger logger = ViaLogger.getLogger(MapGestureLayout.class);

  public interface ZoomListener {
    void zoomBy(double zoomDelta);

    void panBy(float dx, float dy);

    void onTouchUp(boolean wasScaling);

    void onTouchDisabled(MotionEvent event);

    void onTouchDown(float x, float y);

    void onScrolled();

    void onDoubleTapZoom();

    void onMultiFingerPan();
  }

  private ZoomListener zoomListener;
  private TouchListener mapInteractionListener;
  private GestureDetectorCompat gestureDetector;
  private ScaleGestureDetector scaleDetector;
  private boolean scaling = false;
  private boolean gesturesEnabled = false;

  private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onDoubleTap(MotionEvent e) {
      if (zoomListener != null) {
        zoomListener.onDoubleTapZoom();
      }
      return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
      logger.info("On long");
      super.onLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      if (zoomListener != null) {
        if (gesturesEnabled && e1 != null && e2 != null) {
          // A scroll counts as a one-finger pan only when both the start event and the current
          // event have a single pointer and no pinch is under way. Any other scroll is reported as
          // a multi-finger pan.
          if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1 && !scaling) {
            logger.info("On pan 1");
            zoomListener.panBy(distanceX, distanceY);
          } else {
            logger.info("On pan");
            zoomListener.onMultiFingerPan();
          }
        }

        // Fires on every scroll, even while gestures are disabled.
        zoomListener.onScrolled();
      }
      return true;
    }
  };

  private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      // Turns the frame's scale factor into a base-2 zoom step. A factor of 2 gives +1, 0.5 gives
      // -1 and 1 gives 0, so the steps from successive frames add up to the whole pinch.
      double zoomDelta = Math.log(detector.getScaleFactor()) / Math.log(2);

      if (zoomListener != null && gesturesEnabled) {
        zoomListener.zoomBy(zoomDelta);
      }
      return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      float currentSpan = detector.getCurrentSpan();

      if (zoomListener != null && gesturesEnabled) {
        // The flag is set only when the pinch is actually forwarded, so a gesture made while pan
        // and zoom are off never ends with onTouchUp(true).
        scaling = true;
      }

      return true;
    }
  };

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning true takes the event stream away from the children, so the map can't be touched.
    // The listener still receives each event.
    if (isEnabled() == false) {
      if (zoomListener != null) {
        zoomListener.onTouchDisabled(ev);
      }
      return true;
    }

    if (gestureDetector != null) {
      gestureDetector.onTouchEvent(ev);
    }
    if (mapInteractionListener != null) {
      mapInteractionListener.onTouch(ev);
    }

    if (gesturesEnabled) {
      if (scaleDetector != null) {
        scaleDetector.onTouchEvent(ev);
      }

      // When the last finger lifts, the listener learns whether the gesture included a pinch, and
      // the flag is then cleared. Without that reset, the next one-finger drag would be treated as
      // a multi-finger pan.
      if (ev.getAction() == MotionEvent.ACTION_UP) {
        if (zoomListener != null) {
          if (scaling) {
            logger.debug("Up true");
            zoomListener.onTouchUp(true);
          } else {
            logger.debug("Up false");
            zoomListener.onTouchUp(false);
          }

          scaling = false;
        }
      }
    }

    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      if (zoomListener != null) {
        zoomListener.onTouchDown(ev.getX(), ev.getY());
      }
    }

    // The parent's result decides interception. An IllegalStateException thrown there is logged
    // and treated as not intercepting.
    try {
      //proxy on touch events to the children
      return super.onInterceptTouchEvent(ev);
    } catch (IllegalStateException e) {
      logger.error(e.getMessage());
      return false;
    }
  }

  public void setGesturesEnabled(boolean gesturesEnabled) {
    this.gesturesEnabled = gesturesEnabled;
  }

  public void setMapInteractionListener(@NonNull TouchListener mapInteractionListener) {
    this.mapInteractionListener = mapInteractionListener;
  }

  public void setZoomListener(@Nullable ZoomListener zoomListener) {
    this.zoomListener = zoomListener;
  }

  /*###########################################
                  Constructs
  ############################################*/

  public MapGestureLayout(@NonNull Context context) {
    this(context, null);
  }

  public MapGestureLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MapGestureLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public MapGestureLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    if (context instanceof ZoomListener) {
      setZoomListener((ZoomListener) context);
    }

    gestureDetector = new GestureDetectorCompat(context, gestureListener);
    // With long press off, a finger that rests before it drags still produces onScroll calls.
    gestureDetector.setIsLongpressEnabled(false);

    scaleDetector = new ScaleGestureDetector(context, scaleListener);
  }
}
