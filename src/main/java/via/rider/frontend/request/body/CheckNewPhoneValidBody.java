/*
 * Asks whether a new phone number is valid. It sends both a plain number string and a PhoneDetails
 * object, with the caller, city and client values held by AuthClientBody. Jackson binds by key, so
 * the constructor's mixed parameter order does not matter.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.person.PhoneDetails;

public class CheckNewPhoneValidBody extends AuthClientBody {
    private final String mPhoneNumber;
    private final PhoneDetails mPhoneDetails;

    @JsonCreator
    public CheckNewPhoneValidBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                  @JsonProperty("client_details") ClientInfo clientDetails,
                                  @JsonProperty("city_id") Long cityId,
                                  @JsonProperty("phone_number") String phoneNumber,
                                  @JsonProperty("phone_details") PhoneDetails phoneDetails) {
        super(whosAsking, cityId, clientDetails);
        mPhoneNumber = phoneNumber;
        // Both phone fields are kept side by side; the constructor does not derive one from the
        // other or check that they agree.
        mPhoneDetails = phoneDetails;
    }

    @JsonProperty("phone_number")
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @JsonProperty("phone_details")
    public PhoneDetails getPhoneDetails() {
        return mPhoneDetails;
    }
}
