/*
 * Holds one coordinate with an accuracy value that stays 0 unless given to the constructor or set
 * later; toLatLng builds a new maps LatLng from the stored coordinates on each call.
 */
package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

public class PolygonPoint {
    private double latitude;
    private double longitude;
    private double accuracy = 0;

    public PolygonPoint(LatLng latLng) {
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public PolygonPoint(LatLng latLng, double accuracy) {
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
        this.accuracy = accuracy;
    }
}
