/*
 * Declares an event with an APIError payload whose one listed state is
 * RequestingTravelReasonState; it pairs with PrescheduleTravelReasonResponseEvent, which lists the
 * same state for a TravelReasonResponse.
 */
package via.rider.statemachine.events.proposal.preschedule.error;

import java.util.Collections;
import java.util.List;

import via.rider.infra.frontend.error.APIError;
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Loading the travel reasons failed.
 */
public class TravelReasonErrorEvent extends Event<APIError> {

    @Override
    public Class getPayloadClassType() {
        // APIError matches the Event<APIError> type argument.
        return APIError.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(RequestingTravelReasonState.class);
    }
}
