package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.response.GoogleGeocodeWebResponse;

/**
 * Address suggestions for typed text from the Places autocomplete API, biased to a circle of
 * radius metres around location ("lat,lng").
 */
public class GeocodeRequest extends BaseGoogleRequest<GoogleGeocodeWebResponse> {

    private final String input;
    private final String apiKey;
    private final String radius;
    private final String location;
    private final String sessionToken;

    /**
     * sessionToken is passed to the API as it is given.
     */
    public GeocodeRequest(String input, String apiKey, String radius, String location, String sessionToken) {
        this.input = input;
        this.apiKey = apiKey;
        this.radius = radius;
        this.location = location;
        this.sessionToken = sessionToken;
    }

    @NonNull
    @Override
    protected Call<GoogleGeocodeWebResponse> createCall(@NonNull GoogleApi googleApi) {
        // Retrofit drops null query values, so a null location or radius is left out of the URL.
        return googleApi.getAutocomplete(input, apiKey, location, radius, sessionToken);
    }
}
