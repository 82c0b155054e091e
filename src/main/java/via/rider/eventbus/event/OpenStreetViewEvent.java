/*
 * Parcelable holder of the street view settings: ride id, pickup location, heading, corner and
 * pickup address. writeToParcel and the Parcel constructor must keep one order of six values: id,
 * latitude, longitude, heading, corner, address. The location travels as two boxed doubles and is
 * rebuilt from them. CREATOR is what Android uses to rebuild the object from the intent extras.
 */
package via.rider.eventbus.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Configuration of the street view screen, passed in its intent.
 */
public class OpenStreetViewEvent implements Parcelable {

    private final Long rideId;
    private final via.rider.frontend.entity.location.LatLng pickupLocation;
    private final Double heading;
    private final String corner;
    private final String pickupAddress;

    public OpenStreetViewEvent(Long rideId, via.rider.frontend.entity.location.LatLng pickupLocation, Double heading, String corner, String pickupAddress) {
        this.rideId = rideId;
        this.pickupLocation = pickupLocation;
        this.heading = heading;
        this.corner = corner;
        this.pickupAddress = pickupAddress;
    }

    public Long getRideId() {
        return rideId;
    }

    public via.rider.frontend.entity.location.LatLng getPickupLocation() {
        return pickupLocation;
    }

    public Double getHeading() {
        return heading;
    }

    public String getCorner() {
        return corner;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    protected OpenStreetViewEvent(Parcel in) {
        // readValue returns null for a value written as null, so a missing id or heading comes
        // back as null.
        rideId = (Long) in.readValue(Long.class.getClassLoader());
        Double lat = (Double) in.readValue(Double.class.getClassLoader());
        Double lng = (Double) in.readValue(Double.class.getClassLoader());
        // Both coordinates are needed to rebuild the location; if either was written as null, the
        // location comes back null.
        pickupLocation = lat != null && lng != null ? new via.rider.frontend.entity.location.LatLng(lat, lng) : null;
        heading = (Double) in.readValue(Double.class.getClassLoader());
        corner = in.readString();
        pickupAddress = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(rideId);
        // A null location writes two nulls, so the read side still consumes exactly two values and
        // the later fields stay aligned.
        dest.writeValue(pickupLocation != null ? pickupLocation.getLat() : null);
        dest.writeValue(pickupLocation != null ? pickupLocation.getLng() : null);
        dest.writeValue(heading);
        dest.writeString(corner);
        dest.writeString(pickupAddress);
    }

    @Override
    public int describeContents() {
        // Only boxed numbers and strings are written and no file descriptors, so no special
        // contents flag is needed.
        return 0;
    }

    public static final Parcelable.Creator<OpenStreetViewEvent> CREATOR = new Parcelable.Creator<OpenStreetViewEvent>() {
        @Override
        public OpenStreetViewEvent createFromParcel(Parcel in) {
            return new OpenStreetViewEvent(in);
        }

        @Override
        public OpenStreetViewEvent[] newArray(int size) {
            return new OpenStreetViewEvent[size];
        }
    };
}
