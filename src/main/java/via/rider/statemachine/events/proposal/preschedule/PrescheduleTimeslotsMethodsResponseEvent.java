/*
 * Declares an event carrying a PrescheduledTimeslotsMethodsResponse, listed for
 * RequestingTimeslotsMethodsState only; PrescheduleTimeslotsMethodsResponseErrorEvent lists the
 * same state with an APIError payload, so that state has one success and one failure event.
 */
package via.rider.statemachine.events.proposal.preschedule;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The timeslots methods arrived.
 */
public class PrescheduleTimeslotsMethodsResponseEvent extends Event<PrescheduledTimeslotsMethodsResponse> {

    @Override
    public Class getPayloadClassType() {
        return PrescheduledTimeslotsMethodsResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(RequestingTimeslotsMethodsState.class);
    }
}
