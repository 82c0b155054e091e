/*
 * Declares the event that ends processing of a proposal response; it carries a ProposalContainer
 * and is supported in the processing-proposal-response state.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;


import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.statemachine.states.proposal.ProcessingProposalResponseState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event indicating that the processing of the proposal response has finished.
 * The payload is required.
 */
public class ProposalResponseProcessedEvent extends Event<ProposalContainer> {

    @Override
    public Class getPayloadClassType() {
        return ProposalContainer.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(ProcessingProposalResponseState.class);
    }

    @Override
    public boolean isPayloadRequired() {
        // Among the events shown here, only this one marks its payload as required, so a
        // ProposalContainer must accompany it.
        return true;
    }
}
