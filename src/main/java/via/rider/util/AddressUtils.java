package via.rider.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;

import hannover.rider.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import via.rider.ViaRiderApplication;
import via.rider.app.provider.AppRepositories;
import via.rider.callbacks.AddressResultsListener;
import via.rider.frontend.entity.google.GeocodedAddress;
import via.rider.frontend.entity.location.City;
import via.rider.frontend.request.google.BaseGoogleRequest;
import via.rider.frontend.request.google.GeocodeRequest;
import via.rider.frontend.response.GoogleGeocodeWebResponse;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.model.AddressType;
import via.rider.model.SerializableFavorite;
import via.rider.model.SerializableSuggestion;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.util.address.trimmer.AddressTrimmerFactory;

/**
 * Utilities relevant to all functionalities involving Addresses, such as address formatting.
 */
public class AddressUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(AddressUtils.class);

    /**
     * Interface used by a listener on Places Details request results.
     */
    public interface PlaceDetailsListener {
        void onPlaceDetails(SerializableSuggestion suggestedAddressWrapper);
        void onPlaceDetailsError();
    }

    /**
     * This ResponseListener handles the Geocode response listener
     */
    private static class GeocodeResponseListener implements ResponseListener<GoogleGeocodeWebResponse> {

        /**
         * May be null; responses are then dropped with no callback.
         */
        AddressResultsListener addressResultsListener;

        /**
         * Default constructor
         * @param addressResultsListener this is the listener that was passed to requestGeocode
         */
        public GeocodeResponseListener(AddressResultsListener addressResultsListener) {
            this.addressResultsListener = addressResultsListener;
        }

        /***
         * On response we check the response and send it back to the addressResultsListener,
         * or null if the response has no addresses
         * @param response google geocode response
         */
        @Override
        public void onResponse(GoogleGeocodeWebResponse response) {
            ArrayList<Address> addresses = new ArrayList<>();
            if(addressResultsListener != null){
                // A null or empty result is reported as null, not as an empty list.
                if (response != null && response.getGeocodedAddressList() != null && !response.getGeocodedAddressList().isEmpty()) {
                    // At most 10 addresses are returned
                    int resultsCount = (response.getGeocodedAddressList().size() < 10) ? response.getGeocodedAddressList().size() : 10;
                    for (int resultIndex = 0; resultIndex < resultsCount; resultIndex++) {
                        Bundle dataBundle = new Bundle();
                        GeocodedAddress geocodedAddress = (GeocodedAddress) response.getGeocodedAddressList().get(resultIndex);
                        // The place id is carried in the Address extras under this key for later
                        // lookup.
                        dataBundle.putString("via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID", geocodedAddress.getPlaceId());
                        Address address = new Address(Locale.getDefault());
                        address.setFeatureName(AddressTrimmerFactory.create().trim(geocodedAddress.getDescription()));
                        address.setExtras(dataBundle);
                        addresses.add(address);
                    }
                    addressResultsListener.onAddressesFound(addresses);
                } else {
                    addressResultsListener.onAddressesFound(null);
                }
            }
        }
    }

    /**
     * Sends out a geocode request, biased around the current location or the city center.
     *
     * @param context                current context
     * @param location location to string to do geocode
     * @param city                   current activeCity
     * @param addressResultsListener provides results by returning a list of Addresses.
     */
    public static void requestGeocode(final Context context, final String location, final City city,
                                      final AddressResultsListener addressResultsListener, final AddressType addressType, GoogleApiClient mGoogleApiClient) {
        // When city is null, nothing is sent and the listener is never called.
        requestGeocodeInternal(context, location, city, addressResultsListener, addressType, mGoogleApiClient);
    }

    @NonNull
    private static String getCityCenterString(@NonNull City city) {
        // Formatted as "lat,lng", for example "52.37,9.73", which is the bias string sent with the
        // request.
        return city.getCityCenter().getLat() + "," + city.getCityCenter().getLng();
    }

    @NonNull
    private static String latLngToString(@NonNull LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }

    /**
     * Sends out a geocode request in order to retrieve a list of addresses
     * relevant to the user-input.
     *
     * @param context current context
     * @param origin user-provided address.
     * @param city current activeCity.
     * @param geocodeListener calls which receives the response from google.
     */
    @SuppressLint("MissingPermission")
    private static void requestGeocodeInternal(final Context context, final String origin, final City city,
                                               final AddressResultsListener geocodeListener, final AddressType addressType, GoogleApiClient mGoogleApiClient) {
        if (city != null) {
            boolean shouldFallbackToCityCenter = true;
            // addressType must be non-null here. Only pickup and favorite searches try the device
            // location; other types use the city center.
            if (addressType.equals(AddressType.PICKUP) || addressType.equals(AddressType.FAVORITE)) {
                if (PermissionHelper.hasPermissions(context, PermissionHelper.LOCATION_PERMISSIONS)) {
                    // Cleared before the async lookup, so the city-center request below is not
                    // also sent.
                    shouldFallbackToCityCenter = false;
                    /* We still need to fallback to city center if the request location fails */
                    LocationProvider.getInstance().requestCurrentLocation((LocationProvider.GoogleLatLngListener) location -> {
                        // The location may come back null; the city center is then used, so a
                        // request still goes out.
                        if (location != null) {
                            sendGeocodeRequest(origin, geocodeListener, latLngToString(location));
                        } else {
                            sendGeocodeRequest(origin, geocodeListener, getCityCenterString(city));
                        }
                    });
                }
            }
            if (shouldFallbackToCityCenter) {
                sendGeocodeRequest(origin, geocodeListener, getCityCenterString(city));
            }
        }
    }

    private static void sendGeocodeRequest(final String origin, final AddressResultsListener geocodeListener, final String originBoundsForRequest) {
        BaseGoogleRequest request;

        // The "300" radius is sent only with a bias point; the callers shown always pass one.
        request = new GeocodeRequest(origin,
                ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.string_google_maps_api_key),
                                originBoundsForRequest == null ? null : "300",
                                originBoundsForRequest,
                                CrashReporting.getInstance().getLanguageCode());

        // Let's make the actual request for geocode
        request.createRequest(new GeocodeResponseListener(geocodeListener),
                error -> {
                    // in case of an error we just want to clear the UI suggestion list
                    logger.error("Illegal response from google maps API");
                    // An error clears suggestions by reporting null, the same as an empty
                    // response.
                    if(geocodeListener != null){
                        geocodeListener.onAddressesFound(null);
                    }
                }).send();
    }

    /***
     *
     * Gather favorite addresses of this user
     * @param appRepositories repositories holder
     * @param editedFavoriteId id of the favorite being edited, which is left out
     * @return the favorites list
     */
    public static List<SerializableFavorite> getFavoritesList(final AppRepositories appRepositories, final int editedFavoriteId) {
        List<SerializableFavorite> favoriteList = new ArrayList<>();
        // appRepositories must be non-null even without a repository, because the labels below
        // still come from it.
        FavoritesAddressRepository favoritesRepository = appRepositories.getFavoritesAddressRepository();
        if (favoritesRepository == null) {
            favoritesRepository = AppRepositories.getInstance().getFavoritesAddressRepository();
        }
        SerializableFavorite home = favoritesRepository.getHomeFavorite(AddressUtils.getHomeAddressLabel(appRepositories));
        // Home and work are included only when they are named and are not the favorite being
        // edited.
        if (!TextUtils.isEmpty(home.getName()) && (home.getId() != editedFavoriteId)) {
            favoriteList.add(home);
        }

        SerializableFavorite work = favoritesRepository.getWorkFavorite(AddressUtils.getWorkAddressLabel(appRepositories));
        if (!TextUtils.isEmpty(work.getName()) && (work.getId() != editedFavoriteId)) {
            favoriteList.add(work);
        }

        List<SerializableFavorite> customFavoritesOrdered = favoritesRepository.getCustomFavoritesOrdered();

        // if edited address is new, it can't match any of the fetched address.
        if (editedFavoriteId == Integer.MIN_VALUE ) {
            if (!ListUtils.isEmpty(customFavoritesOrdered)) {
                favoriteList.addAll(customFavoritesOrdered);
            }
        } else {
            // Here customFavoritesOrdered must be non-null; only the edited entry is skipped, and
            // the order is kept.
            for (int i = 0; i < customFavoritesOrdered.size(); i++) {
                if (customFavoritesOrdered.get(i).getId() != editedFavoriteId ) {
                    favoriteList.add(customFavoritesOrdered.get(i));
                }
            }
        }

        // The order is home, then work, then custom favorites.
        return favoriteList;
    }

    /**
     * Returns the label of the Home address.
     */
    public static String getHomeAddressLabel(final AppRepositories appRepositories) {
        return appRepositories.getResources().getString(R.string.favorites_home_address);
    }

    /**
     * Returns the label of the Work address.
     */
    public static String getWorkAddressLabel(final AppRepositories appRepositories) {
        return appRepositories.getResources().getString(R.string.favorites_work_address);
    }

    /***
     * Add place details to an address
     * We use placeId to get the address details
     * @param thisAddress api address
     * @param placeDetailsListener receives the resolved suggestion or the error
     */
    @SuppressLint("CheckResult")
    public static void fetchPlaceDetails(SerializableSuggestion thisAddress, AddressUtils.PlaceDetailsListener placeDetailsListener) {
        String placeId;
        logger.debug("Places request investigation: getPlaceDetailsAndFinish() 1");
        placeId = thisAddress.getPlaceId();
        // An empty placeId makes no request and never calls the listener.
        if (!TextUtils.isEmpty(placeId)) {
            CrashReporting.getInstance().getPlaceAddress(placeId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            address -> {
                                // The first address line is overwritten with the favorite's name;
                                // getSerializableFavorite must be non-null.
                                address.setAddressLine(0, thisAddress.getSerializableFavorite().getName());
                                if (placeDetailsListener != null) {
                                    placeDetailsListener.onPlaceDetails(new SerializableSuggestion(address, placeId));
                                }
                            },
                            throwable -> { if (placeDetailsListener != null) { placeDetailsListener.onPlaceDetailsError();}
                            });
        }

    }

}
