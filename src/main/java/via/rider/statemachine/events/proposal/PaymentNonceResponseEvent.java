/*
 * Event carrying the NonceDetails of a created payment nonce, declared only for
 * RequestingPaymentNonceState.
 */
package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.statemachine.states.proposal.RequestingPaymentNonceState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The payment nonce was created.
 */
public class PaymentNonceResponseEvent extends Event<NonceDetails> {

    @Override
    public Class getPayloadClassType() {
        // Returned explicitly since the NonceDetails type argument is erased at runtime, so the
        // two must match.
        return NonceDetails.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(RequestingPaymentNonceState.class);
    }
}
