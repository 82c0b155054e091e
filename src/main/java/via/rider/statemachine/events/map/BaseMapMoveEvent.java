package via.rider.statemachine.events.map;

import com.google.android.gms.maps.model.CameraPosition;


import java.util.Collections;
import java.util.List;


import via.statemachine.Event;
import via.statemachine.State;

/**
 * Base of the map camera events (started, finished, cancelled). The payload is the camera
 * position the event refers to. The map moves in every state, so every state accepts them.
 */
public abstract class BaseMapMoveEvent extends Event<CameraPosition> {

    @Override
    public Class getPayloadClassType() {
        return CameraPosition.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(State.class);
    }
}
