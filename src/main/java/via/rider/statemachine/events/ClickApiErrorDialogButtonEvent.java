package via.rider.statemachine.events;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * A click on the button of a general API error dialog shown in a proposal state.
 */
public class ClickApiErrorDialogButtonEvent extends Event {

    /**
     * A null payload class marks this event as carrying no payload.
     */

    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(ProposalState.class);
    }
}
