/*
 * Holds the feedback text the server returns for a ride, built by Jackson from the uuid and
 * feedback_text keys.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class RideFeedbackDetailsResponse extends BaseResponse {
    /**
     * Null when feedback_text is absent from the JSON; an empty string is kept as is.
     */
    private final String mFeedbackText;

    @JsonCreator
    public RideFeedbackDetailsResponse(@JsonProperty("uuid") String uuid,
                                       @JsonProperty("feedback_text") String feedbackText) {
        super(uuid);
        mFeedbackText = feedbackText;
    }

    @JsonProperty("feedback_text")
    public String getFeedbackText() {
        return mFeedbackText;
    }
}
