/*
 * Declares an IdleState-only event typed on a String payload for clearing the origin input.
 */
package via.rider.statemachine.events.idle;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The origin address input was cleared.
 */
public class ClickClearOriginAddressInputEvent extends Event<String> {

    @Override
    public Class getPayloadClassType() {
        // Kept equal to the Event<String> type argument so the declared payload class and the
        // generic type agree.
        return String.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(IdleState.class);
    }
}
