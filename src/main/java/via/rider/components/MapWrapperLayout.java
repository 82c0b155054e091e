package via.rider.components;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout around the map that shows a marker's info window as a real view (so that it can be
 * touched): the window is placed above the marker, bottomOffsetPixels higher than the marker's
 * anchor, and moves with the camera.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap googleMap;
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;
    private boolean infoWindowClickable;
    private View.OnTouchListener infoWindowTouchListener;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The map whose markers get info windows; bottomOffsetPixels lifts the window above the marker. */
    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.googleMap = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    public void setGoogleMap(GoogleMap map, int bottomOffsetPixels) {
        init(map, bottomOffsetPixels);
    }

    public void setInfoWindowClickable(boolean clickable) {
        this.infoWindowClickable = clickable;
    }

    public void setInfoWindowTouchistener(View.OnTouchListener listener) {
        this.infoWindowTouchListener = listener;
    }

    /** Shows the view as the marker's info window, replacing the one shown before. */
    public void showInfoWindow(Marker marker, View infoWindow) {
        hideInfoWindow();
        if (marker == null || infoWindow == null) {
            return;
        }
        this.marker = marker;
        this.infoWindow = infoWindow;
        if (infoWindow.getParent() == null) {
            addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        infoWindow.setVisibility(VISIBLE);
        positionInfoWindow();
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = null;
        marker = null;
    }

    /** Hides the info window and forgets the listeners. */
    public void resetState() {
        hideInfoWindow();
        infoWindowClickable = false;
        infoWindowTouchListener = null;
    }

    /** The info window's area in this layout, or null when none is shown. */
    public Rect getInfoWindowRect() {
        if (infoWindow == null || infoWindow.getVisibility() != VISIBLE) {
            return null;
        }
        return new Rect((int) infoWindow.getX(), (int) infoWindow.getY(),
                (int) infoWindow.getX() + infoWindow.getWidth(), (int) infoWindow.getY() + infoWindow.getHeight());
    }

    /**
     * The area the marker's window takes on the screen, the marker's height square above its point (which it leaves
     * out), or null without map or marker.
     */
    public Rect getMarkerRect(Marker marker) {
        if (googleMap == null || marker == null) {
            return null;
        }
        Point point = googleMap.getProjection().toScreenLocation(marker.getPosition());
        return new Rect(point.x - bottomOffsetPixels / 2, point.y - bottomOffsetPixels, point.x + bottomOffsetPixels / 2, point.y);
    }

    private void positionInfoWindow() {
        if (googleMap == null || marker == null || infoWindow == null) {
            return;
        }
        Point point = googleMap.getProjection().toScreenLocation(marker.getPosition());
        infoWindow.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        infoWindow.setX(point.x - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setY(point.y - infoWindow.getMeasuredHeight() - bottomOffsetPixels);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect rect = getInfoWindowRect();
        if (rect != null && rect.contains((int) ev.getX(), (int) ev.getY())) {
            if (infoWindowTouchListener != null && infoWindowTouchListener.onTouch(infoWindow, ev)) {
                return true;
            }
            if (infoWindowClickable && ev.getAction() == MotionEvent.ACTION_UP) {
                infoWindow.performClick();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        positionInfoWindow();
        super.dispatchDraw(canvas);
    }
}
