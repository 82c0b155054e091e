/*
 * Event fired when the confirm button is clicked, carrying the chosen ProposalContainer. It
 * declares its payload class and the three state classes it supports.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The confirm button was clicked; the payload is the selected proposal.
 */
public class ClickConfirmProposalButtonEvent extends Event<ProposalContainer> {

    @Override
    public Class getPayloadClassType() {
        return ProposalContainer.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from these
        // three allowed states.
        return Arrays.asList(ProposalsListState.class, ProposalPricingBreakdownState.class, PrescheduleProposalsListState.class);
    }
}
