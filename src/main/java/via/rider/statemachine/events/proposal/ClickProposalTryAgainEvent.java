package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Try again was clicked; the payload, if any, is the passenger count for the new request.
 */
public class ClickProposalTryAgainEvent extends Event<Integer> {

    @Override
    public Class getPayloadClassType() {
        return Integer.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(BaseRiderTripState.class);
    }
}
