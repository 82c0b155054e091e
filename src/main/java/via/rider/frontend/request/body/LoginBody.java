/*
 * Holds the fields of a sign-in request: username, password, city id, client details and a
 * location. Unlike the bodies built on AuthClientBody, it carries no credentials object. It keeps
 * the city id and client details in its own fields, each with its own getter.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;

public class LoginBody {
    private final String mUsername;
    private final String mPassword;
    /**
     * Long, so a request may leave the city out, and the value then stays null.
     */
    private final Long mCityId;
    private final ClientInfo mClientDetails;
    /**
     * Optional like the other object fields: it is null when the location key is absent.
     */
    private final LatLng mLocation;

    @JsonCreator
    public LoginBody(@JsonProperty("username") String username,
                     @JsonProperty("password") String password,
                     @JsonProperty("city_id") Long cityId,
                     @JsonProperty("client_details") ClientInfo clientDetails,
                     @JsonProperty("location") LatLng location) {
        mUsername = username;
        mPassword = password;
        mCityId = cityId;
        mClientDetails = clientDetails;
        mLocation = location;
    }

    @JsonProperty("username")
    public String getUsername() {
        return mUsername;
    }

    @JsonProperty("password")
    public String getPassword() {
        return mPassword;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("client_details")
    public ClientInfo getClientDetails() {
        return mClientDetails;
    }

    @JsonProperty("location")
    public LatLng getLocation() {
        return mLocation;
    }
}
