/*
 * Reports the result of validating an external login through three independent slots: an existing
 * rider account, a new user account and an error. Each is read from its own JSON key and is null
 * when absent; the constructor does not check which ones are set or that only one is.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.Error;
import via.rider.frontend.entity.weblogin.NewUserAccount;
import via.rider.frontend.entity.weblogin.WhosAskingResponse;
import via.rider.infra.frontend.response.BaseResponse;

public class ExternalLoginValidateResponse extends BaseResponse {
    private final WhosAskingResponse mExistingRiderAccount;
    private final NewUserAccount mNewRiderAccount;
    /**
     * This Error is the ride package type named in the imports, which shadows java.lang.Error
     * throughout this file.
     */
    private final Error mError;

    @JsonCreator
    public ExternalLoginValidateResponse(@JsonProperty("uuid") String uuid,
                                         @JsonProperty("existing_rider_account") WhosAskingResponse existingRiderAccount,
                                         @JsonProperty("new_rider_account") NewUserAccount newRiderAccount,
                                         @JsonProperty("error") Error error) {
        super(uuid);
        mExistingRiderAccount = existingRiderAccount;
        mNewRiderAccount = newRiderAccount;
        mError = error;
    }

    @JsonProperty("existing_rider_account")
    public WhosAskingResponse getExistingRiderAccount() {
        return mExistingRiderAccount;
    }

    @JsonProperty("new_rider_account")
    public NewUserAccount getNewRiderAccount() {
        return mNewRiderAccount;
    }

    @JsonProperty("error")
    public Error getError() {
        return mError;
    }
}
