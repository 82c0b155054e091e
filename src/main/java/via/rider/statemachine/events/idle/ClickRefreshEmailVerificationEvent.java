/*
 * Reports the refresh click on the email verification notice as an event that declares no payload
 * class and lists only IdleState as a supported state.
 */
package via.rider.statemachine.events.idle;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The refresh button of the email verification notice was clicked.
 */
public class ClickRefreshEmailVerificationEvent extends Event {


    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // The list has exactly one element and cannot be modified.
        return Collections.singletonList(IdleState.class);
    }
}
