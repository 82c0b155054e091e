/*
 * Heartbeat event carrying the HeartBeatResponse that reported the rider as boarded.
 */
package via.rider.statemachine.events.legacy;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.response.HeartBeatResponse;
import via.rider.statemachine.states.BaseRiderTripState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * A heartbeat reports the rider as boarded; sent only outside the boarded state.
 */
public class HbBoardedEvent extends Event<HeartBeatResponse> {

    @Override
    public Class getPayloadClassType() {
        return HeartBeatResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Declared broadly for BaseRiderTripState; the exclusion below then takes BoardedState
        // back out of that set.
        return Collections.singletonList(BaseRiderTripState.class);
    }

    @Override
    public List<Class<? extends State>> getExcludedCurrentStates() {
        // The class comment relies on this exclusion to keep the event out of BoardedState while
        // every other trip state stays listed.
        return Collections.singletonList(BoardedState.class);
    }
}
