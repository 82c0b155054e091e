/*
 * Event ending a background passenger-type load, declared for IdleState, with a
 * PlusOneTypesEventPayload as its payload.
 */
package via.rider.statemachine.events.idle;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.payload.PlusOneTypesEventPayload;
import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The passenger types stopped loading; the payload is null when loading failed.
 */
public class PlusOneTypesStoppedLoadingInTheBackgroundEvent extends Event<PlusOneTypesEventPayload> {

    @Override
    public Class getPayloadClassType() {
        // The declared class stays the same when loading fails; the class comment says the payload
        // itself is then null, so read it with a null check.
        return PlusOneTypesEventPayload.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(IdleState.class);
    }
}
