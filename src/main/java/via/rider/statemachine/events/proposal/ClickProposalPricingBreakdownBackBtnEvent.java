/*
 * Reports a back click in the pricing breakdown as an event with no payload class whose single
 * supported state is ProposalPricingBreakdownState.
 */
package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Back was clicked in the pricing breakdown.
 */
public class ClickProposalPricingBreakdownBackBtnEvent extends Event {


    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Immutable one-element list.
        return Collections.singletonList(ProposalPricingBreakdownState.class);
    }
}
