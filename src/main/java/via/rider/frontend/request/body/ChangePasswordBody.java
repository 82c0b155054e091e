/*
 * Carries a password change: the old and new password strings plus caller, city and client details
 * passed to AuthClientBody. Jackson reads both strings by key through the constructor and writes
 * them back through the getters.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class ChangePasswordBody extends AuthClientBody {
    private final String mOldPassword;
    private final String mNewPassword;

    @JsonCreator
    public ChangePasswordBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                              @JsonProperty("city_id") Long cityId,
                              @JsonProperty("old_password") String oldPassword,
                              @JsonProperty("new_password") String newPassword,
                              @JsonProperty("client_details") ClientInfo clientDetails) {
        super(whosAsking, cityId, clientDetails);
        mOldPassword = oldPassword;
        // The constructor does not compare the two passwords or check for null or empty values.
        mNewPassword = newPassword;
    }

    @JsonProperty("old_password")
    public String getOldPassword() {
        return mOldPassword;
    }

    @JsonProperty("new_password")
    public String getNewPassword() {
        return mNewPassword;
    }
}
