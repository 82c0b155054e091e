/*
 * Declares an event that carries a PrescheduledTimeslotsResponse and lists
 * RequestingTimeslotsState as its only supported state; PrescheduleTimeslotsResponseErrorEvent
 * lists the same state for failures.
 */
package via.rider.statemachine.events.proposal.preschedule;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * A timeslots response arrived.
 */
public class PrescheduleTimeslotsResponseEvent extends Event<PrescheduledTimeslotsResponse> {

    @Override
    public Class getPayloadClassType() {
        // Returns the class named as the Event type argument, keeping the two in agreement.
        return PrescheduledTimeslotsResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(RequestingTimeslotsState.class);
    }
}
