/*
 * Payload-free event for confirming the proposal cancellation, declared for three states.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.ConfirmCancelProposalState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.preschedule.ConfirmCancelPrescheduledProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Cancelling the proposal was confirmed.
 */
public class ClickConfirmCancelProposalPositiveButtonEvent extends Event {

    /**
     * A null payload class marks this event as carrying no payload.
     */

    @Override
    public Class getPayloadClassType() {
        // Null matches the raw Event superclass, which carries nothing.
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Covers the proposal state and both confirmation states, regular and prescheduled. This
        // is the same list the negative button event declares, so both answers are declared for
        // the same states.
        return Arrays.asList(ProposalState.class, ConfirmCancelProposalState.class, ConfirmCancelPrescheduledProposalState.class);
    }
}
