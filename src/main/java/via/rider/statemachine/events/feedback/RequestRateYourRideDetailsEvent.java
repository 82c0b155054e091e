/*
 * Declares an event carrying a RateYourRideDialogPayload, supported from the base State class but
 * with RideFeedbackState listed as excluded.
 */
package via.rider.statemachine.events.feedback;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.payload.RateYourRideDialogPayload;
import via.rider.statemachine.states.feedback.RideFeedbackState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The details for rating the last ride are requested; sent only outside the feedback states.
 */
public class RequestRateYourRideDetailsEvent extends Event<RateYourRideDialogPayload> {

    @Override
    public Class getPayloadClassType() {
        return RateYourRideDialogPayload.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(State.class);
    }

    /**
     * This is the only override of the excluded-states list among these events; the supported list
     * on its own names just the base State class.
     */
    @Override
    public List<Class<? extends State>> getExcludedCurrentStates() {
        return Collections.singletonList(RideFeedbackState.class);
    }
}
