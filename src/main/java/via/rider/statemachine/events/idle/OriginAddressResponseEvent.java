/*
 * Declares the event that carries an AddressResult for the trip origin, with the same payload type
 * and the same two supported states, idle and ride feedback, as the destination geocode event.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;


import via.rider.statemachine.states.feedback.RideFeedbackState;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.util.address.finder.AddressResult;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * An event that carries the address result for the origin.
 */
public class OriginAddressResponseEvent extends Event<AddressResult> {

    @Override
    public Class getPayloadClassType() {
        return AddressResult.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(IdleState.class, RideFeedbackState.class);
    }
}
