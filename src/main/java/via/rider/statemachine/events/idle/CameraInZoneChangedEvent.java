package via.rider.statemachine.events.idle;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The map camera moved into (true) or out of (false) the service zone.
 */
public class CameraInZoneChangedEvent extends Event<Boolean> {

    @Override
    public Class getPayloadClassType() {
        return Boolean.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(IdleState.class);
    }
}
