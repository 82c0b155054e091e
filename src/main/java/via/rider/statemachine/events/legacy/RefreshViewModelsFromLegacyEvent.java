/*
 * Passes a refresh request from the legacy map to the view models as an event with no payload
 * class and BaseRiderTripState as its single supported state.
 */
package via.rider.statemachine.events.legacy;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The legacy map asks the view models to refresh.
 */
public class RefreshViewModelsFromLegacyEvent extends Event {


    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(BaseRiderTripState.class);
    }
}
