package via.rider.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.LocationUtils;

/**
 * The rider's location from the fused location provider: the last known fix, one current fix, or
 * updates at an interval. Without the location permission no fix is asked for; one-off requests
 * then answer null.
 */
public class LocationProvider implements LocationUtils2.LastLocationSource {

    private static final ViaLogger logger = ViaLogger.getLogger(LocationProvider.class);
    private static final long SINGLE_UPDATE_TIMEOUT_MILLIS = 30_000;

    /** A fix as the platform gives it. */
    public interface LocationCallback {
        void onLocationReceived(@Nullable Location location);
    }

    /** A fix as the app's LatLng. */
    public interface LocationCallback3 {
        void onLocationReceived(@Nullable LatLng loc);
    }

    /** The current position as the app's LatLng. */
    public interface CurrentLocationListener {
        void onCurrentLocation(@Nullable LatLng latLng);
    }

    /** The current position as Google's LatLng. */
    public interface GoogleLatLngListener {
        void onLatLng(@Nullable com.google.android.gms.maps.model.LatLng latLng);
    }

    /**
     * Shared by a location request and the timer guarding it, so that only the first of the two
     * answers.
     */
    public static class RequestState {
        private boolean locationReceived;
        private boolean timedOut;

        public synchronized boolean isLocationReceived() {
            return locationReceived;
        }

        public synchronized void setLocationReceived() {
            locationReceived = true;
        }

        public synchronized boolean isTimedOut() {
            return timedOut;
        }

        public synchronized void setTimedOut() {
            timedOut = true;
        }
    }

    private static LocationProvider instance;

    private final Context context;
    private final FusedLocationProviderClient client;
    /** The latest fix this provider handed out, for callers that cannot wait for one. */
    private volatile Location lastLocation;

    private LocationProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.client = LocationServices.getFusedLocationProviderClient(this.context);
    }

    public static synchronized LocationProvider getInstance() {
        if (instance == null) {
            instance = new LocationProvider(ViaRiderApplication.getInstance());
        }
        return instance;
    }

    private boolean hasPermission() {
        return PermissionHelper.hasPermissions(context, PermissionHelper.LOCATION_PERMISSIONS);
    }

    /**
     * Whether the rider's location can be shared: the permission is granted and location
     * services are on.
     */
    public boolean isLocationSharingEnabled() {
        return hasPermission() && LocationUtils.isLocationServicesEnabled(context);
    }

    /**
     * The last fix the device knows, null when there is none or no permission.
     */
    @SuppressLint("MissingPermission")
    public void getLastKnownLocation(@NonNull LocationCallback callback) {
        if (!hasPermission()) {
            callback.onLocationReceived(null);
            return;
        }
        client.getLastLocation()
                .addOnSuccessListener(location -> {
                    remember(location);
                    callback.onLocationReceived(location);
                })
                .addOnFailureListener(e -> {
                    // Without Play services the platform's providers still know the device's last fix
                    logger.warning("last location failed: " + e.getMessage());
                    Location platformLocation = getPlatformLastLocation();
                    remember(platformLocation);
                    callback.onLocationReceived(platformLocation);
                });
    }

    /**
     * One fix: the last known one when there is one, else a fresh one (none without permission).
     */
    public void requestLocation(@NonNull LocationCallback callback) {
        getLastKnownLocation(last -> {
            if (last != null || !hasPermission()) {
                callback.onLocationReceived(last);
            } else {
                requestSingleUpdate(callback);
            }
        });
    }

    public void requestLocation(@NonNull LocationCallback3 callback) {
        requestLocation((LocationCallback) location -> callback.onLocationReceived(toLatLng(location)));
    }

    public void requestCurrentLocation(@NonNull CurrentLocationListener listener) {
        requestLocation((LocationCallback) location -> listener.onCurrentLocation(toLatLng(location)));
    }

    public void requestCurrentLocation(@NonNull GoogleLatLngListener listener) {
        requestLocation((LocationCallback) location -> listener.onLatLng(location == null ? null
                : new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude())));
    }

    /**
     * Updates every {@code intervalMillis} to {@code listener}, until
     * {@link #removeLocationUpdates} is given the returned callback. Null without permission.
     */
    @SuppressLint("MissingPermission")
    @Nullable
    public com.google.android.gms.location.LocationCallback requestLocationUpdates(@NonNull LocationListener listener,
                                                                                   long intervalMillis) {
        if (!hasPermission()) {
            return null;
        }
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(intervalMillis)
                .setFastestInterval(intervalMillis);
        com.google.android.gms.location.LocationCallback callback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                if (result != null && result.getLastLocation() != null) {
                    remember(result.getLastLocation());
                    listener.onLocationChanged(result.getLastLocation());
                }
            }
        };
        client.requestLocationUpdates(request, callback, Looper.getMainLooper());
        return callback;
    }

    /**
     * Whether the updates of this callback were stopped; false for no callback.
     */
    public boolean removeLocationUpdates(@Nullable com.google.android.gms.location.LocationCallback callback) {
        if (callback != null) {
            client.removeLocationUpdates(callback);
            return true;
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    private void requestSingleUpdate(@NonNull LocationCallback callback) {
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1)
                .setInterval(0);
        Handler handler = new Handler(Looper.getMainLooper());
        com.google.android.gms.location.LocationCallback update = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                handler.removeCallbacksAndMessages(null);
                client.removeLocationUpdates(this);
                remember(result != null ? result.getLastLocation() : null);
                callback.onLocationReceived(result != null ? result.getLastLocation() : null);
            }
        };
        // Without a fix in time the request is dropped and the caller gets none
        handler.postDelayed(() -> {
            client.removeLocationUpdates(update);
            callback.onLocationReceived(null);
        }, SINGLE_UPDATE_TIMEOUT_MILLIS);
        client.requestLocationUpdates(request, update, Looper.getMainLooper()).addOnFailureListener(e -> {
            handler.removeCallbacksAndMessages(null);
            callback.onLocationReceived(null);
        });
    }

    /**
     * The newest last fix of the platform's location providers, null when none has one.
     */
    @SuppressLint("MissingPermission")
    @Nullable
    private Location getPlatformLastLocation() {
        android.location.LocationManager locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        if (locationManager != null) {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        }
        return newest;
    }

    private void remember(@Nullable Location location) {
        if (location != null) {
            lastLocation = location;
        }
    }

    /**
     * The latest fix this provider delivered, null before the first one.
     */
    @Override
    @Nullable
    public Location getCachedLocation() {
        return lastLocation;
    }

    @Nullable
    private static LatLng toLatLng(@Nullable Location location) {
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }
}
