/*
 * Declares an event with an APIError payload, listed only for
 * RequestingValidatePrescheduledRideState; both overrides return constants and keep no state, so
 * instances can be queried in any order.
 */
package via.rider.statemachine.events.proposal.preschedule.error;

import java.util.Collections;
import java.util.List;

import via.rider.infra.frontend.error.APIError;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Validating the prescheduled ride failed.
 */
public class PrescheduleValidateErrorEvent extends Event<APIError> {

    @Override
    public Class getPayloadClassType() {
        return APIError.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Collections.singletonList returns an immutable list, so callers cannot change the
        // supported states.
        return Collections.singletonList(RequestingValidatePrescheduledRideState.class);
    }
}
