/*
 * Defines a payload-free event listing BaseRiderTripState as its single supported current state,
 * shared with the negative-button event.
 */
package via.rider.statemachine.events.proposal.preschedule;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The exit app dialog was accepted.
 */
public class ClickExitAppDialogPositiveEvent extends Event {


    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Immutable list with exactly one entry.
        return Collections.singletonList(BaseRiderTripState.class);
    }
}
