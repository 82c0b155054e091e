/*
 * Declares Retrofit calls to Google web services for forward and reverse geocoding, Street View
 * metadata, place autocomplete and details, snapping points to roads, and walking directions. Each
 * endpoint is a full URL, so Retrofit ignores the client's base URL, and each method returns a
 * Call that the caller executes or enqueues. The API key is passed per call as a query parameter.
 */
package via.rider.frontend;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import via.rider.frontend.response.GoogleDirectionsResponse;
import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.frontend.response.GoogleGeocodeWebResponse;
import via.rider.frontend.response.GooglePlacesResponse;
import via.rider.frontend.response.GoogleSnapToRoadResponse;

public interface GoogleApi {
    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Call<GoogleGeocodeResponse> getGoogleGeocode(@Query("key") String apiKey,
                                              @Query("address") String address);

    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Call<GoogleGeocodeResponse> getGoogleReverseGeocode(@Query("key") String apiKey,
                                              @Query("latlng") String latLng);

    /**
     * The untyped Object response leaves parsing to the caller; a null heading is dropped from the
     * query string by Retrofit.
     */
    @GET("https://maps.googleapis.com/maps/api/streetview/metadata")
    Call<Object> getStreetViewMetadata(@Query("location") String location,
                                              @Query("key") String apiKey,
                                              @Query("heading") Double heading);

    /**
     * Autocomplete and getPlaces both take a sessiontoken, so sending the same token to both
     * groups a search and its details lookup into one session.
     */
    @GET("https://maps.googleapis.com/maps/api/place/autocomplete/json")
    Call<GoogleGeocodeWebResponse> getAutocomplete(@Query("input") String addressInput,
                                                @Query("key") String apiKey,
                                                @Query("location") String location,
                                                @Query("radius") String radius,
                                                @Query("sessiontoken") String sessionToken);

    /**
     * Fields fixed in the path limit the details response to geometry and name; Retrofit appends
     * placeid, key and sessiontoken after them.
     */
    @GET("https://maps.googleapis.com/maps/api/place/details/json?fields=geometry,name")
    Call<GooglePlacesResponse> getPlaces(@Query("placeid") String placeId,
                                      @Query("key") String apiKey,
                                      @Query("sessiontoken") String sessionToken);

    @GET("https://roads.googleapis.com/v1/snapToRoads")
    Call<GoogleSnapToRoadResponse> getSnapToRoad(@Query("path") String coordinates,
                                              @Query("interpolate") boolean interpolate,
                                              @Query("key") String apiKey);

    /**
     * Walking mode and a single route are fixed in the URL, so only origin, destination and key
     * vary.
     */
    @GET("https://maps.googleapis.com/maps/api/directions/json?mode=walking&alternatives=false")
    Call<GoogleDirectionsResponse> getDirections(@Query("origin") String origin,
                                              @Query("destination") String destination,
                                              @Query("key") String apiKey);
}
