package via.rider.frontend.sharing.options;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One way of sharing the referral (or the ride, in the in-ride list) that the server offers: its
 * type, such as a messaging app or e-mail, and the text to share through it.
 */
public class ReferralSharingOption {
    private final String mType;
    private final String mMessage;

    @JsonCreator
    public ReferralSharingOption(@JsonProperty("type") String type,
                                 @JsonProperty("message") String message) {
        mType = type;
        mMessage = message;
    }

    @JsonProperty("type")
    public String getType() {
        return mType;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }
}
