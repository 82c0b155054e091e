/*
 * Event carrying the start location as the app's own LatLng type once the map is ready.
 */
package via.rider.statemachine.events.map;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.entity.location.LatLng;
import via.rider.statemachine.states.BaseRiderTripState;
import via.rider.statemachine.states.loading.MapLoadingState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The map is ready; the payload is the start location.
 */
public class MapReadyEvent extends Event<LatLng> {

    @Override
    public Class getPayloadClassType() {
        return LatLng.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Lists MapLoadingState alongside BaseRiderTripState, so the event is declared both for
        // the initial loading state and for the trip states.
        return Arrays.asList(MapLoadingState.class, BaseRiderTripState.class);
    }
}
