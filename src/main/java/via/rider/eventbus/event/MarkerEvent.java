package via.rider.eventbus.event;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A booking marker is to be added, updated or removed.
 */
public class MarkerEvent {

    private final int markerType;
    private final CameraPosition position;

    public MarkerEvent(int markerType, CameraPosition position) {
        this.markerType = markerType;
        this.position = position;
    }

    public int getMarkerType() {
        return markerType;
    }

    public CameraPosition getPosition() {
        return position;
    }
}
