/*
 * Declares an event with a ProposalContainer payload whose one listed supported state is
 * ProcessingValidatePrescheduleRideResponseState; OnPrescheduledProposalExpiredEvent uses the same
 * payload class but lists PrescheduleState instead.
 */
package via.rider.statemachine.events.proposal.preschedule;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.statemachine.states.proposal.preschedule.ProcessingValidatePrescheduleRideResponseState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The validation response was processed; the payload is the selected proposal, if any.
 */
public class ValidatePrescheduledRideResponseProcessedEvent extends Event<ProposalContainer> {

    @Override
    public Class getPayloadClassType() {
        // Matches the Event<ProposalContainer> type argument; the class declares no field, so
        // nothing here holds the proposal itself.
        return ProposalContainer.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(ProcessingValidatePrescheduleRideResponseState.class);
    }
}
