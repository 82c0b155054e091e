/*
 * Reports the positive choice on the proposal expired dialog; like
 * ClickProposalExpiredNegativeButtonEvent it lists ProposalExpiredState as its only supported
 * state and declares no payload class.
 */
package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.ProposalExpiredState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The positive button of the proposal expired dialog was clicked.
 */
public class ClickProposalExpiredPositiveButtonEvent extends Event {


    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(ProposalExpiredState.class);
    }
}
