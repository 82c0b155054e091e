package via.rider.util;

import android.location.Address;

import java.io.IOException;
import java.util.Locale;

import hannover.rider.R;
import io.reactivex.Single;
import retrofit2.Response;
import via.rider.ViaRiderApplication;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.entity.google.GeocodedAddress;
import via.rider.frontend.response.GooglePlacesResponse;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.frontend.NetworkModule;

/**
 * Sets up the app's crash reporting, and tells the language the app asks Google's web services
 * to answer in.
 */
public class CrashReporting {

    private static CrashReporting instance;

    public static synchronized CrashReporting getInstance() {
        if (instance == null) {
            instance = new CrashReporting();
        }
        return instance;
    }

    /**
     * Installs the handler that reports uncaught exceptions (once).
     */
    public void init() {
        ExceptionHandlerWrapper.getInstance().initHandler(ViaRiderApplication.getInstance());
    }

    /**
     * The device's language as a language code (e.g. "de"), for Google's "language" parameter.
     */
    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The address of a Places prediction, from the place details API: its coordinates and
     * formatted address. Runs the request when subscribed (blocking, so subscribe off the main
     * thread); fails when Google gives no location for the place.
     */
    public Single<Address> getPlaceAddress(String placeId) {
        return Single.fromCallable(() -> {
            String apiKey = ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.string_google_maps_api_key);
            Response<GooglePlacesResponse> response = NetworkModule.getApi(GoogleApi.class)
                    .getPlaces(placeId, apiKey, getLanguageCode()).execute();
            GooglePlacesResponse body = response.body();
            GeocodedAddress place = body != null ? body.getResult() : null;
            if (!response.isSuccessful() || place == null || place.getGeometry() == null || place.getGeometry().getLocation() == null) {
                throw new IOException("No place details for place " + placeId);
            }
            Address address = new Address(Locale.getDefault());
            address.setLatitude(place.getGeometry().getLocation().getLat());
            address.setLongitude(place.getGeometry().getLocation().getLng());
            address.setAddressLine(0, place.getDescription());
            return address;
        });
    }
}
