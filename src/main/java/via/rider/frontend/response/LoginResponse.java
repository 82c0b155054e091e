/*
 * Holds a login reply: the rider's account, the identity credentials sent under "my_identity", and
 * a server message. Jackson sets each one once through the constructor, and each is read back
 * through a getter bound to the same key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.infra.frontend.response.BaseResponse;

public class LoginResponse extends BaseResponse {

    private final RiderAccount account;
    /**
     * Filled from the "my_identity" key, not from a key matching the field name.
     */
    private final AuthCredentials whoAmI;
    private final String message;

    @JsonCreator
    public LoginResponse(@JsonProperty("uuid") String uuid,
                         @JsonProperty("account") RiderAccount account,
                         @JsonProperty("my_identity") AuthCredentials whoAmI,
                         @JsonProperty("message") String message) {
        super(uuid);
        this.account = account;
        this.whoAmI = whoAmI;
        this.message = message;
    }

    @JsonProperty("account")
    public RiderAccount getAccount() {
        return account;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    /**
     * Written out under the JSON key "my_identity", so the key stays the same whichever way the
     * object moves.
     */
    @JsonProperty("my_identity")
    public AuthCredentials getWhoAmI() {
        return whoAmI;
    }
}
