package via.rider.frontend.entity.location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * An outlined area drawn on the map: the style key it is drawn with, its bounds and, once drawn,
 * the polyline that shows it. Lives only on the client.
 */
public class LocationArea {

    private final String mStyle;
    private final List<LatLng> mPolylineBounds;
    private Polyline mPolyline;

    public LocationArea(String style, List<LatLng> polylineBounds) {
        mStyle = style;
        mPolylineBounds = polylineBounds;
    }

    public String getStyle() {
        return mStyle;
    }

    public List<LatLng> getPolylineBounds() {
        return mPolylineBounds;
    }

    public Polyline getPolyline() {
        return mPolyline;
    }

    public void setPolyline(Polyline polyline) {
        mPolyline = polyline;
    }

    /**
     * Shows or hides the drawn polyline; does nothing before the area is drawn.
     */
    public void setVisible(boolean visible) {
        if (mPolyline != null) {
            mPolyline.setVisible(visible);
        }
    }
}
