/*
 * Event carrying a MarkerClickPayload for a clicked map marker, declared for IdleState only.
 */
package via.rider.statemachine.events.map;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.payload.MarkerClickPayload;
import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * A POI, merged or favorite marker was clicked on the map.
 */
public class ClickMapMarkerEvent extends Event<MarkerClickPayload> {

    @Override
    public Class getPayloadClassType() {
        // Matches Event<MarkerClickPayload>. The marker animation finished and cancelled events
        // report how the camera move to the clicked marker ends.
        return MarkerClickPayload.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(IdleState.class);
    }
}
