/*
 * Event carrying the ProposalContainer of the selected proposal once it expires, declared only for
 * ProposalState.
 */
package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The selected proposal expired.
 */
public class OnProposalExpiredEvent extends Event<ProposalContainer> {

    @Override
    public Class getPayloadClassType() {
        // Matches the ProposalContainer type argument, which is not visible at runtime because of
        // erasure.
        return ProposalContainer.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(ProposalState.class);
    }
}
