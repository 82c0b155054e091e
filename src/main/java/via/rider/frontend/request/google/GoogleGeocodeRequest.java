package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import java.util.regex.Pattern;

import retrofit2.Call;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.response.GoogleGeocodeResponse;

/**
 * Geocodes a query with the Geocoding API. A "lat,lng" pair (as LatLng.toQuery gives it) is
 * reverse geocoded into the address at that point; any other text is looked up as an address.
 */
public class GoogleGeocodeRequest extends BaseGoogleRequest<GoogleGeocodeResponse> {

    private static final Pattern LAT_LNG_PATTERN =
            Pattern.compile("^\\s*[-+]?\\d+(\\.\\d+)?\\s*,\\s*[-+]?\\d+(\\.\\d+)?\\s*$");

    private final String query;
    private final String apiKey;

    public GoogleGeocodeRequest(String query, String apiKey) {
        this.query = query;
        this.apiKey = apiKey;
    }

    @NonNull
    @Override
    protected Call<GoogleGeocodeResponse> createCall(@NonNull GoogleApi googleApi) {
        if (query != null && LAT_LNG_PATTERN.matcher(query).matches()) {
            return googleApi.getGoogleReverseGeocode(apiKey, query.replace(" ", ""));
        }
        return googleApi.getGoogleGeocode(apiKey, query);
    }
}
