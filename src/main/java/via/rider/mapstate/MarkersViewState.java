/*
 * Holds the booking map's per-marker display values in four maps keyed by MarkerType, each filled
 * on its own by its setter, and compares by value so two states built from the same values are
 * equal.
 */
package via.rider.mapstate;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import via.rider.model.MarkerType;

/**
 * What the booking map should show for each marker: its icon, its options, its position and
 * whether it is shown at all.
 */
public class MarkersViewState {

    /**
     * EnumMaps keep entries in MarkerType order and accept null values, so setting a null
     * descriptor, options or position stores an entry instead of removing one.
     */
    private final Map<MarkerType, BitmapDescriptor> descriptors = new EnumMap<>(MarkerType.class);
    private final Map<MarkerType, MarkerOptions> markerOptions = new EnumMap<>(MarkerType.class);
    private final Map<MarkerType, LatLng> latLngs = new EnumMap<>(MarkerType.class);
    private final Map<MarkerType, Boolean> visible = new EnumMap<>(MarkerType.class);

    public void setDescriptor(MarkerType markerType, @Nullable BitmapDescriptor descriptor) {
        descriptors.put(markerType, descriptor);
    }

    @Nullable
    public BitmapDescriptor getMarkerIcon(MarkerType markerType) {
        return descriptors.get(markerType);
    }

    public void setMarkerOptions(MarkerType markerType, @Nullable MarkerOptions options) {
        markerOptions.put(markerType, options);
    }

    @Nullable
    public MarkerOptions getMarkerOptions(MarkerType markerType) {
        return markerOptions.get(markerType);
    }

    public void setLatLng(MarkerType markerType, @Nullable LatLng latLng) {
        latLngs.put(markerType, latLng);
    }

    @Nullable
    public LatLng getLatLng(MarkerType markerType) {
        return latLngs.get(markerType);
    }

    public void setVisible(MarkerType markerType, boolean isVisible) {
        visible.put(markerType, isVisible);
    }

    /**
     * Whether the marker is to be shown on the map.
     */
    public boolean isVisible(MarkerType markerType) {
        // A marker never given a visibility flag counts as hidden.
        Boolean isVisible = visible.get(markerType);
        return isVisible != null && isVisible;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MarkersViewState)) return false;
        MarkersViewState that = (MarkersViewState) o;
        // Map equality treats a key mapped to null as different from an absent key, so a state
        // where setLatLng(type, null) was called does not equal one where it never was.
        return descriptors.equals(that.descriptors) && markerOptions.equals(that.markerOptions)
                && latLngs.equals(that.latLngs) && visible.equals(that.visible);
    }

    @Override
    public int hashCode() {
        return Objects.hash(descriptors, markerOptions, latLngs, visible);
    }
}
