/*
 * Server answer to submitted ride feedback. Jackson hands the uuid to BaseResponse and keeps a
 * reply text plus a SuggestionsResponse of further feedback detail options, read back through
 * getters under the same JSON names.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.SuggestionsResponse;
import via.rider.infra.frontend.response.BaseResponse;

public class AddRideFeedbackResponse extends BaseResponse {
    private final String mFeedbackResponseText;
    /**
     * Held as a SuggestionsResponse object, not a list; it is null when the JSON has no
     * "rider_feedback_details_options".
     */
    private final SuggestionsResponse mRiderFeedbackDetailsOptions;

    @JsonCreator
    public AddRideFeedbackResponse(@JsonProperty("uuid") String uuid,
                                   @JsonProperty("feedback_response_text") String feedbackResponseText,
                                   @JsonProperty("rider_feedback_details_options") SuggestionsResponse riderFeedbackDetailsOptions) {
        super(uuid);
        mFeedbackResponseText = feedbackResponseText;
        mRiderFeedbackDetailsOptions = riderFeedbackDetailsOptions;
    }

    @JsonProperty("feedback_response_text")
    public String getFeedbackResponseText() {
        return mFeedbackResponseText;
    }

    @JsonProperty("rider_feedback_details_options")
    public SuggestionsResponse getRiderFeedbackDetailsOptions() {
        return mRiderFeedbackDetailsOptions;
    }
}
