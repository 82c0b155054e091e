/*
 * Wraps a single NonceDetails under the nonce_details key so it travels through JSON as one nested
 * object; a missing key leaves it null.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class AccountContext implements Serializable {
    private final NonceDetails mNonceDetails;

    @JsonCreator
    public AccountContext(@JsonProperty("nonce_details") NonceDetails nonceDetails) {
        mNonceDetails = nonceDetails;
    }

    @JsonProperty("nonce_details")
    public NonceDetails getNonceDetails() {
        return mNonceDetails;
    }
}
