package via.rider.controllers.googlemap;

import android.app.Activity;
import android.content.res.Resources;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.infra.analytics.AnalyticsLogger;

/**
 * Base of the controllers that each draw one part of the map screen (camera, markers, service
 * areas, POIs, ride requests). {@link BookingMapController} owns them and hands each the map
 * events it gets; a controller overrides the events it reacts to, the others pass unnoticed.
 * The base keeps the activity and the map, gives the camera's position and moves it.
 */
public abstract class BaseMapController {

    protected final Activity activity;
    protected GoogleMap googleMap;
    /** Whether the rider's gestures on the map are taken now (see {@link #setGesturesEnabled}). */
    protected boolean gesturesEnabled = true;

    public BaseMapController(Activity activity, GoogleMap googleMap) {
        this.activity = activity;
        this.googleMap = googleMap;
    }

    protected Resources getResources() {
        return activity.getResources();
    }

    protected void postEvent(@NonNull Object event) {
        ViaRiderApplication.getInstance().getEventBus().post(event);
    }

    /** Reports an analytics event of the map screen with its attributes. */
    protected void trackEvent(@NonNull String eventName, MParticle.EventType eventType, Map<String, String> attributes) {
        AnalyticsLogger.logCustomEvent(eventName, eventType, attributes);
    }

    // ---------------------------------------------------------------------------------------------
    // the map

    /** A new map instance is ready: it replaces the one this controller draws on. */
    public void onMapReady(@NonNull GoogleMap googleMap) {
        setMap(googleMap);
    }

    public void setMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    /**
     * The rider's position as the map's own location layer shows it; null while the layer is off
     * or has no fix yet.
     */
    @Nullable
    @SuppressWarnings("deprecation")
    protected LatLng getCurrentLocation() {
        if (googleMap == null || !googleMap.isMyLocationEnabled()) {
            return null;
        }
        Location location = googleMap.getMyLocation();
        return location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
    }

    // ---------------------------------------------------------------------------------------------
    // the camera

    public CameraPosition getCameraPosition() {
        return googleMap.getCameraPosition();
    }

    public LatLng getCameraTarget() {
        return googleMap.getCameraPosition().target;
    }

    /** Zooms in (positive) or out (negative) by the amount at once. */
    public void zoomBy(double d) {
        googleMap.moveCamera(CameraUpdateFactory.zoomBy((float) d));
    }

    /** Pans by the pixel amounts at once. */
    public void scrollBy(float v, float v1) {
        googleMap.moveCamera(CameraUpdateFactory.scrollBy(v, v1));
    }

    /** Keeps the bottom of the map (under the screen's sheets) free; 0 gives the whole map back. */
    public void setCameraPadding(int padding) {
        googleMap.setPadding(0, 0, 0, padding);
    }

    /** Puts the camera back as it was before the screen went away; the base keeps no camera state. */
    public void restoreCameraState(boolean appReturnedToForeground) {
    }

    /** Moves the camera back to its last recorded position; the base records none. */
    public void restoreLastCameraPosition() {
    }

    // ---------------------------------------------------------------------------------------------
    // map events, handed on by BookingMapController

    public void onCameraPositionChanged(CameraPosition position) {
    }

    public void onCameraIdle() {
    }

    public void onCameraDrag(float distanceX, float distanceY) {
    }

    public void onMapScrolled(float x, float y) {
    }

    public void onZoomChanged(double zoom) {
    }

    public void onScrolled() {
    }

    public void onDoubleTap() {
    }

    /** Whether the rider's gestures on the map are taken now. */
    public void setGesturesEnabled(boolean enabled) {
        this.gesturesEnabled = enabled;
    }
}
