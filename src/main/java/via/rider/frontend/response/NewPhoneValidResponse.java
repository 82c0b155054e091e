/*
 * Answers a new-phone check with a message and a should_verify_phone flag, both read by Jackson
 * through the annotated constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class NewPhoneValidResponse extends BaseResponse {
    private final String mMessage;
    /**
     * This is a primitive boolean, so under Jackson's default settings a reply without
     * should_verify_phone yields false rather than null.
     */
    private final boolean mShouldVerifyPhone;

    @JsonCreator
    public NewPhoneValidResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("message") String message,
                                 @JsonProperty("should_verify_phone") boolean shouldVerifyPhone) {
        super(uuid);
        mMessage = message;
        mShouldVerifyPhone = shouldVerifyPhone;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }

    @JsonProperty("should_verify_phone")
    public boolean isShouldVerifyPhone() {
        return mShouldVerifyPhone;
    }
}
