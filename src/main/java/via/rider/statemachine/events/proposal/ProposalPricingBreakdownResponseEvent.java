/*
 * Event carrying the PriceBreakdownResponse once the pricing breakdown arrives, declared only for
 * RequestingProposalPricingBreakdownResponseState.
 */
package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The pricing breakdown arrived.
 */
public class ProposalPricingBreakdownResponseEvent extends Event<PriceBreakdownResponse> {

    @Override
    public Class getPayloadClassType() {
        // Kept in step with the PriceBreakdownResponse type argument, which is erased at runtime.
        return PriceBreakdownResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // The list is immutable and holds that one state class.
        return Collections.singletonList(RequestingProposalPricingBreakdownResponseState.class);
    }
}
