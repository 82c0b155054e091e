/*
 * Error event carrying the Throwable raised when the payment method is not supported on
 * acceptance, declared only for ProposalState.
 */
package via.rider.statemachine.events.proposal.error;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Accepting the proposal failed: the payment method is not supported.
 */
public class AcceptProposalPaymentMethodNotSupportedErrorEvent extends Event<Throwable> {

    @Override
    public Class getPayloadClassType() {
        return Throwable.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // A one-element immutable list holding only ProposalState.
        return Collections.singletonList(ProposalState.class);
    }
}
