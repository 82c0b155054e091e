/*
 * Defines a payload-free event whose only supported current state is
 * GetProposalEmailVerificationErrorState, shared with the dismiss and resend-done events.
 */
package via.rider.statemachine.events.proposal.error.actions;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.error.GetProposalEmailVerificationErrorState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Resend email was clicked in the email verification announcement.
 */
public class GetProposalEmailVerificationErrorResendEmailBtnEvent extends Event {


    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Immutable one-element list; add calls on it throw UnsupportedOperationException.
        return Collections.singletonList(GetProposalEmailVerificationErrorState.class);
    }
}
