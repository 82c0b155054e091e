/*
 * Declares an event with a Throwable payload, supported only while the current state is
 * RequestingPaymentNonceState rather than ProposalState.
 */
package via.rider.statemachine.events.proposal.error;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.RequestingPaymentNonceState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Creating the payment nonce failed.
 */
public class PaymentNonceErrorEvent extends Event<Throwable> {

    @Override
    public Class getPayloadClassType() {
        // Keep this Class in step with the Throwable generic argument; the raw type hides any
        // mismatch.
        return Throwable.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // An immutable one-element list, so no other state can accept this event.
        return Collections.singletonList(RequestingPaymentNonceState.class);
    }
}
