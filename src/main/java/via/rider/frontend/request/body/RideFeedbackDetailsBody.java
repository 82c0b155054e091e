/*
 * Holds a ride id and a text token, with the identity, city and client details forwarded to
 * AuthClientBody. Jackson builds the object through the constructor and writes both fields through
 * the getters.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class RideFeedbackDetailsBody extends AuthClientBody {
    /**
     * Long, so the ride id may be null when feedback_ride_id is absent.
     */
    private final Long mFeedbackRideId;
    private final String mFeedbackToken;

    @JsonCreator
    public RideFeedbackDetailsBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                   @JsonProperty("feedback_ride_id") Long feedbackRideId,
                                   @JsonProperty("feedback_token") String feedbackToken,
                                   @JsonProperty("client_details") ClientInfo clientDetails,
                                   @JsonProperty("city_id") Long cityId) {
        // The city id is the last constructor parameter but is passed second to the superclass.
        super(whosAsking, cityId, clientDetails);
        mFeedbackRideId = feedbackRideId;
        mFeedbackToken = feedbackToken;
    }

    @JsonProperty("feedback_ride_id")
    public Long getFeedbackRideId() {
        return mFeedbackRideId;
    }

    @JsonProperty("feedback_token")
    public String getFeedbackToken() {
        return mFeedbackToken;
    }
}
