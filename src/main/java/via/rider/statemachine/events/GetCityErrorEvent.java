/*
 * Declares the event for a failed city request, carrying an APIError and accepted only in the two
 * timeslot-requesting states.
 */
package via.rider.statemachine.events;

import java.util.Arrays;
import java.util.List;

import via.rider.infra.frontend.error.APIError;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The city request of the preschedule flow failed; the payload is the error.
 */
public class GetCityErrorEvent extends Event<APIError> {

    @Override
    public Class getPayloadClassType() {
        return APIError.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // The same two states as GetCityResponseEvent, so both outcomes of the request are
        // accepted in either state.
        return Arrays.asList(RequestingTimeslotsMethodsState.class, RequestingTimeslotsState.class);
    }
}
