/*
 * Declares an event carrying a TravelReasonResponse, listed only for RequestingTravelReasonState;
 * TravelReasonErrorEvent lists the same state with an APIError payload.
 */
package via.rider.statemachine.events.proposal.preschedule;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.response.TravelReasonResponse;
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The travel reasons arrived.
 */
public class PrescheduleTravelReasonResponseEvent extends Event<TravelReasonResponse> {

    @Override
    public Class getPayloadClassType() {
        // Must stay the same class as the Event<TravelReasonResponse> type argument.
        return TravelReasonResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(RequestingTravelReasonState.class);
    }
}
