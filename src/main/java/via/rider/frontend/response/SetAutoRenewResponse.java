/*
 * Holds a message and the RiderAccount that the server sends in answer to an auto-renew request.
 * The Jackson-annotated constructor reads both, and the getters expose them under the same keys.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.infra.frontend.response.BaseResponse;

public class SetAutoRenewResponse extends BaseResponse {
    private final String mMessage;
    private final RiderAccount mRiderAccount;

    /**
     * Either value may be null on its own when its key is missing; the message does not depend on
     * the account being present.
     */
    @JsonCreator
    public SetAutoRenewResponse(@JsonProperty("uuid") String uuid,
                                @JsonProperty("message") String message,
                                @JsonProperty("rider_account") RiderAccount riderAccount) {
        super(uuid);
        mMessage = message;
        mRiderAccount = riderAccount;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }

    @JsonProperty("rider_account")
    public RiderAccount getRiderAccount() {
        return mRiderAccount;
    }
}
