/*
 * Reports an e-mail verification result as a VerificationState plus an accompanying message.
 */
package via.rider.frontend.entity.verification;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class EmailVerificationState implements Serializable {
    /**
     * Jackson maps state by exact constant name, VERIFIED, NOT_VERIFIED or PENDING; by default
     * other text fails.
     */
    private final VerificationState mState;
    private final String mMessage;

    @JsonCreator
    public EmailVerificationState(@JsonProperty("state") VerificationState state,
                                  @JsonProperty("message") String message) {
        mState = state;
        mMessage = message;
    }

    @JsonProperty("state")
    public VerificationState getState() {
        return mState;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }
}
