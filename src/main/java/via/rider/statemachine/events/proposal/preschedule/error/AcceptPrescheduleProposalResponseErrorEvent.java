/*
 * Declares an event with a Throwable payload that lists PrescheduleState as its one supported
 * current state; because Throwable is the root of Java's exception hierarchy, any exception type
 * fits.
 */
package via.rider.statemachine.events.proposal.preschedule.error;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Booking the prescheduled ride failed.
 */
public class AcceptPrescheduleProposalResponseErrorEvent extends Event<Throwable> {

    @Override
    public Class getPayloadClassType() {
        // Throwable.class matches the Event<Throwable> type argument.
        return Throwable.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(PrescheduleState.class);
    }
}
