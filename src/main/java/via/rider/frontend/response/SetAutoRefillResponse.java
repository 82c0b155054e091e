/*
 * Holds the RiderAccount that the server sends in answer to an auto-refill request, parsed by
 * Jackson from the rider_account key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.infra.frontend.response.BaseResponse;

public class SetAutoRefillResponse extends BaseResponse {
    /**
     * Null if the server leaves rider_account out of the answer.
     */
    private final RiderAccount mRiderAccount;

    @JsonCreator
    public SetAutoRefillResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("rider_account") RiderAccount riderAccount) {
        super(uuid);
        mRiderAccount = riderAccount;
    }

    @JsonProperty("rider_account")
    public RiderAccount getRiderAccount() {
        return mRiderAccount;
    }
}
