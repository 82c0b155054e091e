package via.rider.statemachine.states.feedback;

import via.rider.statemachine.payload.RateYourRideDialogPayload;
import via.rider.statemachine.states.LegacyState;

/**
 * The ride is over and the rider is asked for feedback on it (rating, tip). The payload holds
 * what the rate your ride dialog shows.
 */
public class RideFeedbackState extends LegacyState<RateYourRideDialogPayload> {

    @Override
    public Class getPayloadClassType() {
        return RateYourRideDialogPayload.class;
    }
}
