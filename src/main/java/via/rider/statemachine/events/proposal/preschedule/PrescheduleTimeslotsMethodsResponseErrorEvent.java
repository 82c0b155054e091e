/*
 * Declares an event with an APIError payload that lists RequestingTimeslotsMethodsState as its one
 * supported state, the same state that PrescheduleTimeslotsMethodsResponseEvent lists for its
 * success payload.
 */
package via.rider.statemachine.events.proposal.preschedule;

import java.util.Collections;
import java.util.List;

import via.rider.infra.frontend.error.APIError;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The timeslots methods request failed.
 */
public class PrescheduleTimeslotsMethodsResponseErrorEvent extends Event<APIError> {

    @Override
    public Class getPayloadClassType() {
        // APIError matches the Event<APIError> type argument.
        return APIError.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(RequestingTimeslotsMethodsState.class);
    }
}
