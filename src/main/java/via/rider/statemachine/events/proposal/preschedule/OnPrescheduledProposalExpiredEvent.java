/*
 * Declares an event that carries a ProposalContainer and lists PrescheduleState as its one
 * supported current state; the payload class and the generic argument are the same type.
 */
package via.rider.statemachine.events.proposal.preschedule;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The selected prescheduled proposal expired.
 */
public class OnPrescheduledProposalExpiredEvent extends Event<ProposalContainer> {

    @Override
    public Class getPayloadClassType() {
        return ProposalContainer.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // The returned singleton list is immutable, so the supported state cannot be extended
        // through this list.
        return Collections.singletonList(PrescheduleState.class);
    }
}
