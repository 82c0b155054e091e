/*
 * Event carrying the server's AcceptProposalResponse after a proposal is accepted, declared only
 * for ProposalState.
 */
package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The proposal was accepted by the server.
 */
public class ProposalAcceptedResponseEvent extends Event<AcceptProposalResponse> {

    @Override
    public Class getPayloadClassType() {
        return AcceptProposalResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // An immutable single-element list; ProposalState is the only state class declared for
        // this response.
        return Collections.singletonList(ProposalState.class);
    }
}
