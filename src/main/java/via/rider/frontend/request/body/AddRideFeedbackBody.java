/*
 * Request body for sending ride feedback: credentials, city and client details go to
 * AuthClientBody, and this class adds the ride_feedback value, set once in the JSON creator and
 * written out by its getter.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.RideFeedback;

public class AddRideFeedbackBody extends AuthClientBody {
    private final RideFeedback mRideFeedback;

    @JsonCreator
    public AddRideFeedbackBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                               @JsonProperty("city_id") Long cityId,
                               @JsonProperty("ride_feedback") RideFeedback rideFeedback,
                               @JsonProperty("client_details") ClientInfo clientDetails) {
        // Order matters only for positional callers: feedback comes third here but is stored apart
        // from the three base values.
        super(whosAsking, cityId, clientDetails);
        mRideFeedback = rideFeedback;
    }

    @JsonProperty("ride_feedback")
    public RideFeedback getRideFeedback() {
        return mRideFeedback;
    }
}
