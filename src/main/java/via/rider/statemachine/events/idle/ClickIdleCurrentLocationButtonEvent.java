/*
 * Declares an IdleState-only event typed on the frontend LatLng entity;
 * ClickIdleLocationButtonWithGpsTurnedOffEvent is the payload-less counterpart for the same button
 * when location services are off.
 */
package via.rider.statemachine.events.idle;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.entity.location.LatLng;
import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The current location button was clicked; the payload is the rider's location.
 */
public class ClickIdleCurrentLocationButtonEvent extends Event<LatLng> {

    @Override
    public Class getPayloadClassType() {
        return LatLng.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(IdleState.class);
    }
}
