/*
 * Holds the two end points and the key of one directions call. When the request from
 * BaseGoogleRequest is sent, createCall turns each point into text and asks
 * GoogleApi.getDirections for the route.
 */
package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import retrofit2.Call;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.response.GoogleDirectionsResponse;

/**
 * Walking directions between two points from the Google directions API.
 */
public class GoogleDirectionsRequest extends BaseGoogleRequest<GoogleDirectionsResponse> {

    private final LatLng origin;
    private final LatLng destination;
    private final String apiKey;

    public GoogleDirectionsRequest(@NonNull LatLng origin, @NonNull LatLng destination, String apiKey) {
        this.origin = origin;
        this.destination = destination;
        this.apiKey = apiKey;
    }

    /**
     * %f prints six decimal places, so an origin of (40.7, -74.0) becomes "40.700000,-74.000000";
     * a new Call is built each time this runs.
     */
    @NonNull
    @Override
    protected Call<GoogleDirectionsResponse> createCall(@NonNull GoogleApi googleApi) {
        // "lat,lng" with Locale.US, so the decimal separator is always a dot.
        return googleApi.getDirections(
                String.format(Locale.US, "%f,%f", origin.latitude, origin.longitude),
                String.format(Locale.US, "%f,%f", destination.latitude, destination.longitude),
                apiKey);
    }
}
