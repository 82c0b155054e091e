package via.rider.frontend.entity.location;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Locale;

/**
 * A point as the ride server sends and takes it, under "lat" and "lng". Kept apart from the Maps
 * LatLng, which is not Serializable; getGoogleStyleLatLng and fromGoogle convert between the two.
 */
public class LatLng implements Serializable {

    private double mLat;
    private double mLng;

    public LatLng() {
    }

    @JsonCreator
    public LatLng(@JsonProperty("lat") double lat,
                  @JsonProperty("lng") double lng) {
        mLat = lat;
        mLng = lng;
    }

    /**
     * The same point as a Maps LatLng.
     */
    public LatLng(com.google.android.gms.maps.model.LatLng latLng) {
        this(latLng.latitude, latLng.longitude);
    }

    @Nullable
    public static LatLng fromGoogle(@Nullable com.google.android.gms.maps.model.LatLng latLng) {
        return latLng == null ? null : new LatLng(latLng.latitude, latLng.longitude);
    }

    @JsonProperty("lat")
    public double getLat() {
        return mLat;
    }

    @JsonProperty("lat")
    public void setLat(double lat) {
        mLat = lat;
    }

    @JsonProperty("lng")
    public double getLng() {
        return mLng;
    }

    @JsonProperty("lng")
    public void setLng(double lng) {
        mLng = lng;
    }

    @JsonIgnore
    public com.google.android.gms.maps.model.LatLng getGoogleStyleLatLng() {
        return new com.google.android.gms.maps.model.LatLng(mLat, mLng);
    }

    /**
     * "lat,lng" as a geocoding query takes it, always with a dot as decimal separator.
     */
    public String toQuery() {
        return String.format(Locale.US, "%s,%s", mLat, mLng);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLng)) return false;
        LatLng other = (LatLng) o;
        return Double.compare(other.mLat, mLat) == 0 && Double.compare(other.mLng, mLng) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(mLat) * 31 + Double.doubleToLongBits(mLng);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "LatLng{lat=" + mLat + ", lng=" + mLng + "}";
    }
}
