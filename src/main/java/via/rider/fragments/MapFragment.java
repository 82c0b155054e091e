package via.rider.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.SupportMapFragment;

import via.rider.components.MapGestureLayout;
import via.rider.controllers.googlemap.BookingMapController;

/**
 * The map of the map screens: the Google map inside a {@link MapGestureLayout}, which passes the
 * rider's touches to the map controller and handles pan and zoom gestures while they are enabled.
 */
public class MapFragment extends SupportMapFragment {

    private MapGestureLayout gestureLayout;
    private boolean gesturesEnabled = false;
    @Nullable
    private BookingMapController mapController;

    /**
     * A new map fragment of this class (SupportMapFragment's own newInstance makes a plain SupportMapFragment).
     */
    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        gestureLayout = new MapGestureLayout(inflater.getContext());
        gestureLayout.addView(mapView);
        gestureLayout.setGesturesEnabled(gesturesEnabled);
        bindController();
        return gestureLayout;
    }

    /**
     * The controller hears every touch on the map and, when it handles zoom, the gestures.
     */
    public void setMapController(@Nullable BookingMapController mapController) {
        this.mapController = mapController;
        bindController();
    }

    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
        if (gestureLayout != null) {
            gestureLayout.setGesturesEnabled(enabled);
        }
    }

    private void bindController() {
        if (gestureLayout == null || mapController == null) {
            return;
        }
        gestureLayout.setMapInteractionListener(mapController);
        if (mapController instanceof MapGestureLayout.ZoomListener) {
            gestureLayout.setZoomListener((MapGestureLayout.ZoomListener) mapController);
        }
    }
}
