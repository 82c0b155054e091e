/*
 * Declares an event whose NonceDetails payload is tied to PrescheduleRequestingPaymentNonceState,
 * the one state it lists; PreschedulePaymentNonceErrorEvent lists the same state with a Throwable
 * payload for the failure case.
 */
package via.rider.statemachine.events.proposal.preschedule;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleRequestingPaymentNonceState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The payment nonce for the prescheduled ride was created.
 */
public class PreschedulePaymentNonceResponseEvent extends Event<NonceDetails> {

    @Override
    public Class getPayloadClassType() {
        // Must match the Event<NonceDetails> type argument.
        return NonceDetails.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(PrescheduleRequestingPaymentNonceState.class);
    }
}
