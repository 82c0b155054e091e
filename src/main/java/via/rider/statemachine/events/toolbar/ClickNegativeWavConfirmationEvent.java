/*
 * Payload-less event whose only supported state is WavToggleConfirmationDialogState; it is the
 * decline answer, paired with ClickPositiveWavConfirmationEvent for that dialog state.
 */
package via.rider.statemachine.events.toolbar;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The WAV confirmation was declined.
 */
public class ClickNegativeWavConfirmationEvent extends Event {


    @Override
    public Class getPayloadClassType() {
        // Null declares that no payload object travels with this event.
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(WavToggleConfirmationDialogState.class);
    }
}
