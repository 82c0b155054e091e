/*
 * Declares an event that carries the same RateYourRideDialogPayload type as the details request
 * and is accepted only in RideFeedbackState and RequestingRateYourRideDetailsState.
 */
package via.rider.statemachine.events.feedback;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.payload.RateYourRideDialogPayload;
import via.rider.statemachine.states.feedback.RequestingRateYourRideDetailsState;
import via.rider.statemachine.states.feedback.RideFeedbackState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The feedback parameters arrived and the rate-your-ride dialog is to be shown.
 */
public class ShowRateYourRideDialogEvent extends Event<RateYourRideDialogPayload> {

    @Override
    public Class getPayloadClassType() {
        return RateYourRideDialogPayload.class;
    }

    /**
     * ShowingRateYourRideDialogState is absent here, though the cancelled, dismissed and submitted
     * events all list it.
     */
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(RideFeedbackState.class, RequestingRateYourRideDetailsState.class);
    }
}
