/*
 * Maps the answer to a resend of the email verification into the verification state the server
 * reports, read from email_verification_state by the Jackson-annotated constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.verification.EmailVerificationState;
import via.rider.infra.frontend.response.BaseResponse;

public class ResendEmailVerificationResponse extends BaseResponse {
    private final EmailVerificationState mEmailVerificationState;

    /**
     * An absent email_verification_state key leaves the state null, so callers must allow for a
     * missing value.
     */
    @JsonCreator
    public ResendEmailVerificationResponse(@JsonProperty("uuid") String uuid,
                                           @JsonProperty("email_verification_state") EmailVerificationState emailVerificationState) {
        super(uuid);
        mEmailVerificationState = emailVerificationState;
    }

    @JsonProperty("email_verification_state")
    public EmailVerificationState getEmailVerificationState() {
        return mEmailVerificationState;
    }
}
