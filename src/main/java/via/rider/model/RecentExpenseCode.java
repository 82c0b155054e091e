package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * The expense code and note the rider last entered, with the origin and destination of that
 * ride, so that they can be offered again for a ride between the same points.
 */
public class RecentExpenseCode {

    private final LatLng originLocation;
    private final LatLng destinationLocation;
    private final String code;
    private final String note;

    public RecentExpenseCode(LatLng originLocation, LatLng destinationLocation, String code, String note) {
        this.originLocation = originLocation;
        this.destinationLocation = destinationLocation;
        this.code = code;
        this.note = note;
    }

    public LatLng getOriginLocation() {
        return originLocation;
    }

    public LatLng getDestinationLocation() {
        return destinationLocation;
    }

    public String getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }
}
