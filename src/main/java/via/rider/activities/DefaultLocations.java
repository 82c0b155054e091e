package via.rider.activities;

import via.rider.frontend.entity.location.LatLng;
import via.rider.managers.ConfigManager;
import via.rider.util.LocationUtils2;

/**
 * The place the map falls back to when no location is known.
 */
final class DefaultLocations {

    private DefaultLocations() {
    }

    /**
     * The platform configuration's default location (see
     * {@link ConfigManager.LocationManagerConfig#getDefaultLocation()}) as the app's LatLng.
     */
    static LatLng getDefaultLocation() {
        return LocationUtils2.fromGoogleLatLng(LocationUtils2.toLatLng(ConfigManager.LocationManagerConfig.getDefaultLocation()));
    }
}
