/*
 * Declares the success counterpart of GetCityErrorEvent, with a GetCityResponse payload and the
 * same two timeslot-requesting states.
 */
package via.rider.statemachine.events;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.response.GetCityResponse;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The city request of the preschedule flow returned.
 */
public class GetCityResponseEvent extends Event<GetCityResponse> {

    @Override
    public Class getPayloadClassType() {
        // Matches the Event type argument, GetCityResponse, declared on the class.
        return GetCityResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Listing both states lets the response be accepted in whichever of the two requesting
        // states the machine is in.
        return Arrays.asList(RequestingTimeslotsMethodsState.class, RequestingTimeslotsState.class);
    }
}
