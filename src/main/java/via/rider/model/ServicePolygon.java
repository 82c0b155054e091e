/*
 * Holds a service polygon's coordinate rings together with a center point and an area supplied by
 * the caller. Nothing here computes these values, and getRings returns the stored list itself.
 */
package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class ServicePolygon {
    private List<List<LatLng>> rings;
    private LatLng center;
    private double area;

    public ServicePolygon(List<List<LatLng>> rings, double area, LatLng center) {
        this.rings = rings;
        this.area = area;
        this.center = center;
    }

    public List<List<LatLng>> getRings() {
        return rings;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getArea() {
        return area;
    }
}
