/*
 * Declares an event with a Boolean payload, listed as supported only in
 * PrescheduleMultilegProposalState; both methods are stateless and return constants.
 */
package via.rider.statemachine.events.proposal.preschedule;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.preschedule.PrescheduleMultilegProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The prescheduled multi-leg screen resets to the destination.
 */
public class OnPrescheduleMultiLegResetToDestinationEvent extends Event<Boolean> {

    @Override
    public Class getPayloadClassType() {
        // Boolean.class here matches the type argument of Event<Boolean>.
        return Boolean.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(PrescheduleMultilegProposalState.class);
    }
}
