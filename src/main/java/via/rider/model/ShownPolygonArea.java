/*
 * Groups polygon outlines, location areas and a ShownArea value for what the map displays. It
 * defines value-based equals and hashCode, so two instances holding equal data compare equal.
 */
package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Objects;

import via.rider.controllers.googlemap.ServicePolygonController;
import via.rider.frontend.entity.location.LocationArea;

public class ShownPolygonArea {
    List<List<LatLng>> polygons;
    ServicePolygonController.ShownArea shownArea;
    private final List<LocationArea> locationAreas;

    public ShownPolygonArea(List<List<LatLng>> polygons, List<LocationArea> locationAreas, ServicePolygonController.ShownArea shownArea) {
        this.polygons = polygons;
        this.locationAreas = locationAreas;
        this.shownArea = shownArea;
    }

    public List<List<LatLng>> getPolygons() {
        return polygons;
    }

    public List<LocationArea> getLocationAreas() {
        return locationAreas;
    }

    public ServicePolygonController.ShownArea getShownArea() {
        return shownArea;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Requires the exact class, so an instance of a subclass never equals a ShownPolygonArea.
        if (o == null || ShownPolygonArea.class != o.getClass()) {
            return false;
        }

        ShownPolygonArea that = (ShownPolygonArea) o;

        // The lists are compared element by element through List.equals, while shownArea is
        // compared with ==.
        return Objects.equals(polygons, that.polygons) && shownArea == that.shownArea && Objects.equals(locationAreas,
                that.locationAreas);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances get equal hashes.
        return Objects.hash(polygons, shownArea, locationAreas);
    }
}
