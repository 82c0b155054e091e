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
 * What the map should show per marker type: whether the marker is wanted (visible), where, with
 * which options and icon. The view model builds one per state; the map view adds, moves or
 * removes its markers to match.
 */
public class MarkersViewState {

    private final Map<MarkerType, BitmapDescriptor> descriptors = new EnumMap<>(MarkerType.class);
    private final Map<MarkerType, MarkerOptions> markerOptions = new EnumMap<>(MarkerType.class);
    private final Map<MarkerType, LatLng> latLngs = new EnumMap<>(MarkerType.class);
    private final Map<MarkerType, Boolean> visibility = new EnumMap<>(MarkerType.class);

    public void setDescriptor(MarkerType markerType, @Nullable BitmapDescriptor descriptor) {
        put(descriptors, markerType, descriptor);
    }

    /** The marker's icon, or null. */
    @Nullable
    public BitmapDescriptor getMarkerIcon(MarkerType markerType) {
        return descriptors.get(markerType);
    }

    public void setMarkerOptions(MarkerType markerType, @Nullable MarkerOptions options) {
        put(markerOptions, markerType, options);
    }

    @Nullable
    public MarkerOptions getMarkerOptions(MarkerType markerType) {
        return markerOptions.get(markerType);
    }

    public void setLatLng(MarkerType markerType, @Nullable via.rider.frontend.entity.location.LatLng latLng) {
        put(latLngs, markerType, latLng != null ? latLng.getGoogleStyleLatLng() : null);
    }

    /** The marker's position on the map, or null. */
    @Nullable
    public LatLng getLatLng(MarkerType markerType) {
        return latLngs.get(markerType);
    }

    public void setVisible(MarkerType markerType, @Nullable Boolean visible) {
        put(visibility, markerType, visible);
    }

    public boolean isVisible(MarkerType markerType) {
        return Boolean.TRUE.equals(visibility.get(markerType));
    }

    /** Whether the map should show this marker: it is visible and has options to draw it with. */
    public boolean isMarkerRequested(MarkerType markerType) {
        return isVisible(markerType) && markerOptions.get(markerType) != null;
    }

    private static <V> void put(Map<MarkerType, V> map, MarkerType markerType, V value) {
        if (markerType == null) {
            return;
        }
        if (value == null) {
            map.remove(markerType);
        } else {
            map.put(markerType, value);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MarkersViewState)) {
            return false;
        }
        MarkersViewState other = (MarkersViewState) o;
        return descriptors.keySet().equals(other.descriptors.keySet())
                && latLngs.equals(other.latLngs)
                && visibility.equals(other.visibility)
                && markerOptions.keySet().equals(other.markerOptions.keySet());
    }

    @Override
    public int hashCode() {
        return Objects.hash(descriptors.keySet(), latLngs, visibility, markerOptions.keySet());
    }
}
