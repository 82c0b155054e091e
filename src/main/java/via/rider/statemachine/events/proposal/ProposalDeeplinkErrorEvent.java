/*
 * Raises the proposal deeplink error as an event with no payload class that lists
 * BaseRiderTripState; ProposalDeeplinkResetOriginErrorOkBtnEvent is the idle-package event tied to
 * ProposalDeeplinkErrorState.
 */
package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * A proposal deeplink cannot be used in the current state.
 */
public class ProposalDeeplinkErrorEvent extends Event {


    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(BaseRiderTripState.class);
    }
}
