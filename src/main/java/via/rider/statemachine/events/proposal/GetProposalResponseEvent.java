/*
 * Event carrying the ProposalResponse once proposals arrive, declared only for
 * RequestingProposalState.
 */
package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.response.ProposalResponse;
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The proposals response arrived.
 */
public class GetProposalResponseEvent extends Event<ProposalResponse> {

    @Override
    public Class getPayloadClassType() {
        // Returned explicitly because the ProposalResponse type argument is erased at runtime, so
        // the two must stay in step.
        return ProposalResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(RequestingProposalState.class);
    }
}
