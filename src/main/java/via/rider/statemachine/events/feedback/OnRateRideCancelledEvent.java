/*
 * Declares a payload-free event that ends the rate-your-ride flow and is accepted in the three
 * feedback states listed below.
 */
package via.rider.statemachine.events.feedback;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.feedback.RequestingRateYourRideDetailsState;
import via.rider.statemachine.states.feedback.RideFeedbackState;
import via.rider.statemachine.states.feedback.ShowingRateYourRideDialogState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The rate-your-ride flow was cancelled before a dialog was shown.
 */
public class OnRateRideCancelledEvent extends Event {


    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Unlike the dismiss and submit events, this list also has
        // RequestingRateYourRideDetailsState, so a cancel is accepted while the ride details are
        // still being requested.
        return Arrays.asList(RideFeedbackState.class, ShowingRateYourRideDialogState.class, RequestingRateYourRideDetailsState.class);
    }
}
