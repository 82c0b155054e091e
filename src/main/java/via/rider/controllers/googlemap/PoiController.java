package via.rider.controllers.googlemap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

import via.rider.callbacks.MapPointFilter;
import via.rider.dialog.ActivityDialog;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.LocationSelectionState;
import via.rider.repository.PoiDataRepository;
import via.rider.repository.PoiRepository;
import via.rider.repository.entities.PoiEntity;

/**
 * Draws the points of interest of the map (from {@link PoiRepository}) as markers, keeps them in
 * {@link PoiDataRepository} by position, and finds the POI at or near a point of the map so that
 * the pickup or dropoff can snap to it. Only POIs that pass the location filter are drawn and
 * selectable.
 */
public class PoiController {

    private static final ViaLogger logger = ViaLogger.getLogger(PoiController.class);

    /** A POI within this many meters of a point counts as near it. */
    private static final double NEARBY_DISTANCE_METERS = 30d;

    @NonNull
    private final Activity activity;
    @Nullable
    private final GoogleMap googleMap;
    private final PoiRepository poiRepository;
    private final List<Marker> poiMarkers = new ArrayList<>();
    @Nullable
    private MapPointFilter locationFilter;
    private boolean poiSelectionEnabled = true;

    public PoiController(@NonNull Activity activity, @Nullable GoogleMap googleMap) {
        this.activity = activity;
        this.googleMap = googleMap;
        this.poiRepository = new PoiRepository(activity);
    }

    /** Sets the area check POIs must pass, and redraws the POI markers with it. */
    public void setLocationFilter(@Nullable MapPointFilter locationFilter) {
        this.locationFilter = locationFilter;
        drawPoiMarkers();
    }

    public void setPoiSelectionEnabled(boolean enabled) {
        this.poiSelectionEnabled = enabled;
    }

    /** The POI drawn exactly at the position, if any. */
    @Nullable
    public PoiEntity getPoiAtLatLng(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        return PoiDataRepository.INSTANCE.getPoiEntity(latLng);
    }

    /** The closest map POI within the nearby distance of the position, if any. */
    @Nullable
    public PoiEntity getPoiNearLatLng(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        PoiEntity nearest = null;
        double nearestDistance = NEARBY_DISTANCE_METERS;
        for (PoiEntity poi : getMapPois()) {
            double distance = SphericalUtil.computeDistanceBetween(latLng, poi.getLatLng());
            if (distance <= nearestDistance) {
                nearest = poi;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    public boolean isPoiNearby(LatLng latLng) {
        return getPoiAtLatLng(latLng) != null || getPoiNearLatLng(latLng) != null;
    }

    /** Whether selection is on and a POI at or near the position passes the location filter. */
    public boolean isPoiSelectable(LatLng latLng) {
        if (!poiSelectionEnabled) {
            return false;
        }
        PoiEntity poi = findPoi(latLng);
        return poi != null && passesFilter(locationFilter, poi.getLatLng());
    }

    /**
     * Snaps the camera (and with it the pickup or dropoff pin) to the POI at or near the position,
     * when selection is on and the POI lies in the area of the given check.
     */
    public void selectPoiAt(LatLng latLng, LocationSelectionState mode, MapPointFilter areaFilter,
                            @Nullable ActivityDialog.LoadingListener loader) {
        if (!poiSelectionEnabled || googleMap == null) {
            return;
        }
        PoiEntity poi = findPoi(latLng);
        if (poi == null || !passesFilter(areaFilter, poi.getLatLng())) {
            logger.debug("POI, no selectable poi for " + mode + " at " + latLng);
            return;
        }
        logger.debug("POI, select " + poi.getTitle() + " as " + mode);
        if (loader != null) {
            loader.onLoadingStarted();
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(poi.getLatLng()), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (loader != null) {
                    loader.onLoadingFinished();
                }
            }

            @Override
            public void onCancel() {
                if (loader != null) {
                    loader.onLoadingFinished();
                }
            }
        });
    }

    @Nullable
    private PoiEntity findPoi(LatLng latLng) {
        PoiEntity poi = getPoiAtLatLng(latLng);
        return poi != null ? poi : getPoiNearLatLng(latLng);
    }

    private static boolean passesFilter(@Nullable MapPointFilter filter, LatLng latLng) {
        return filter == null || filter.isWithinBounds(latLng);
    }

    @NonNull
    private List<PoiEntity> getMapPois() {
        List<PoiEntity> pois = new ArrayList<>();
        List<PoiEntity> mapPois = poiRepository.getMapPoiList();
        if (mapPois != null) {
            for (PoiEntity poi : mapPois) {
                if (poi.getLatLng() != null && passesFilter(locationFilter, poi.getLatLng())) {
                    pois.add(poi);
                }
            }
        }
        return pois;
    }

    /** Replaces the POI markers on the map by those of the map POIs that pass the filter. */
    private void drawPoiMarkers() {
        for (Marker marker : poiMarkers) {
            marker.remove();
        }
        poiMarkers.clear();
        PoiDataRepository.INSTANCE.clear();
        if (googleMap == null) {
            return;
        }
        for (PoiEntity poi : getMapPois()) {
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(poi.getLatLng())
                    .title(poi.getTitle())
                    .snippet(poi.getShortDescription())
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
            if (marker != null) {
                poiMarkers.add(marker);
                PoiDataRepository.INSTANCE.putPoiMarker(poi);
            }
        }
    }
}
