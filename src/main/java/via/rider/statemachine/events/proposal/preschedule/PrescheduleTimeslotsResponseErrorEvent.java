/*
 * Declares an event with an APIError payload whose one listed supported state is
 * RequestingTimeslotsState, shared with PrescheduleTimeslotsResponseEvent for the success case.
 */
package via.rider.statemachine.events.proposal.preschedule;

import java.util.Collections;
import java.util.List;

import via.rider.infra.frontend.error.APIError;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * A timeslots request failed.
 */
public class PrescheduleTimeslotsResponseErrorEvent extends Event<APIError> {

    @Override
    public Class getPayloadClassType() {
        return APIError.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // The list is immutable and holds only RequestingTimeslotsState.
        return Collections.singletonList(RequestingTimeslotsState.class);
    }
}
