/*
 * Reply to a default-credit-card call holding one message string, bound to the "message" key both
 * when reading through the constructor and when writing through the getter.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class DefaultCreditCardResponse extends BaseResponse {
    private final String mMessage;

    @JsonCreator
    public DefaultCreditCardResponse(@JsonProperty("uuid") String uuid,
                                     @JsonProperty("message") String message) {
        super(uuid);
        mMessage = message;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }
}
