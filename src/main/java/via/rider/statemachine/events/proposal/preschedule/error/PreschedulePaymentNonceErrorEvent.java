/*
 * Declares an event with a Throwable payload whose one listed state is
 * PrescheduleRequestingPaymentNonceState, the state that PreschedulePaymentNonceResponseEvent
 * lists for its NonceDetails payload.
 */
package via.rider.statemachine.events.proposal.preschedule.error;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.preschedule.PrescheduleRequestingPaymentNonceState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Creating the payment nonce for the prescheduled ride failed.
 */
public class PreschedulePaymentNonceErrorEvent extends Event<Throwable> {

    @Override
    public Class getPayloadClassType() {
        // Throwable rather than APIError lets any exception be carried, matching the
        // Event<Throwable> type argument.
        return Throwable.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(PrescheduleRequestingPaymentNonceState.class);
    }
}
