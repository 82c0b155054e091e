/*
 * Event carrying the ProposalContainer that expired while the terms and conditions were shown,
 * declared only for ShowTermsAndConditionsState rather than ProposalState.
 */
package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.statemachine.states.proposal.ShowTermsAndConditionsState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The proposal expired while the terms and conditions were shown.
 */
public class OnTermsAndConditionsProposalExpiredEvent extends Event<ProposalContainer> {

    @Override
    public Class getPayloadClassType() {
        return ProposalContainer.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // A one-element immutable list, so ShowTermsAndConditionsState is the only state class
        // declared here.
        return Collections.singletonList(ShowTermsAndConditionsState.class);
    }
}
