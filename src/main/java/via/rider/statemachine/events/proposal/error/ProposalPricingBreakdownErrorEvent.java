/*
 * Declares an event whose payload is an APIError rather than a Throwable, supported only while the
 * current state is RequestingProposalPricingBreakdownResponseState.
 */
package via.rider.statemachine.events.proposal.error;

import java.util.Collections;
import java.util.List;

import via.rider.infra.frontend.error.APIError;
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The pricing breakdown request failed.
 */
public class ProposalPricingBreakdownErrorEvent extends Event<APIError> {

    @Override
    public Class getPayloadClassType() {
        // This must match the APIError type argument; returning Throwable here, as the sibling
        // events do, would still compile because the return type is raw.
        return APIError.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // singletonList returns an unmodifiable list with this single state.
        return Collections.singletonList(RequestingProposalPricingBreakdownResponseState.class);
    }
}
