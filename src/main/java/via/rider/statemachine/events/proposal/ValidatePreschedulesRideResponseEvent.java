/*
 * Event carrying the ValidatePrescheduledRideResponse once the prescheduled ride validation
 * answers, declared only for RequestingValidatePrescheduledRideState.
 */
package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.response.ValidatePrescheduledRideResponse;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The prescheduled ride validation response arrived.
 */
public class ValidatePreschedulesRideResponseEvent extends Event<ValidatePrescheduledRideResponse> {

    @Override
    public Class getPayloadClassType() {
        // Must name the same class as the generic argument, since erasure removes that argument at
        // runtime.
        return ValidatePrescheduledRideResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Held in an immutable singleton list, so callers cannot add states.
        return Collections.singletonList(RequestingValidatePrescheduledRideState.class);
    }
}
