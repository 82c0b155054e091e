/*
 * Event carrying the selected point of interest as a PoiEntity, declared for IdleState only.
 */
package via.rider.statemachine.events.idle;

import java.util.Collections;
import java.util.List;

import via.rider.repository.entities.PoiEntity;
import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * A point of interest was selected.
 */
public class PoiSelectedEvent extends Event<PoiEntity> {

    @Override
    public Class getPayloadClassType() {
        // Matches the Event<PoiEntity> type argument, so handlers can read the payload as a
        // PoiEntity.
        return PoiEntity.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(IdleState.class);
    }
}
