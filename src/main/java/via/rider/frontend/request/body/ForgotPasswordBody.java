/*
 * Starts password recovery from a username or a phone number, with client details and a city id.
 * It carries no caller credentials and does not extend AuthClientBody. Jackson binds it by key
 * through the constructor and serializes it through the getters.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.clientinfo.ClientInfo;

public class ForgotPasswordBody {
    private final String mUsername;
    private final String mPhoneNumber;
    private final ClientInfo mClientDetails;
    private final Long mCityId;

    @JsonCreator
    public ForgotPasswordBody(@JsonProperty("username") String username,
                              @JsonProperty("phone_number") String phoneNumber,
                              @JsonProperty("client_details") ClientInfo clientDetails,
                              @JsonProperty("city_id") Long cityId) {
        // Neither identifier is required: both may be null, and the constructor does not check
        // that at least one is given.
        mUsername = username;
        mPhoneNumber = phoneNumber;
        mClientDetails = clientDetails;
        mCityId = cityId;
    }

    @JsonProperty("username")
    public String getUsername() {
        return mUsername;
    }

    @JsonProperty("phone_number")
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @JsonProperty("client_details")
    public ClientInfo getClientDetails() {
        return mClientDetails;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }
}
