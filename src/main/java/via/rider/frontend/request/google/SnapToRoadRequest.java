package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import retrofit2.Call;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.response.GoogleSnapToRoadResponse;

/**
 * Snaps one point to the nearest road with the Roads API.
 */
public class SnapToRoadRequest extends BaseGoogleRequest<GoogleSnapToRoadResponse> {

    private final LatLng origin;
    private final boolean interpolate;
    private final String apiKey;

    public SnapToRoadRequest(@NonNull LatLng origin, boolean interpolate, String apiKey) {
        this.origin = origin;
        this.interpolate = interpolate;
        this.apiKey = apiKey;
    }

    @NonNull
    @Override
    protected Call<GoogleSnapToRoadResponse> createCall(@NonNull GoogleApi googleApi) {
        // The path is the API's "lat,lng" form; Locale.US keeps the decimal point a dot.
        String path = String.format(Locale.US, "%f,%f", origin.latitude, origin.longitude);
        return googleApi.getSnapToRoad(path, interpolate, apiKey);
    }
}
