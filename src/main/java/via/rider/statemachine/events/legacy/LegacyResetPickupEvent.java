/*
 * Event carrying a CorePayload with the coordinates that were kept after the legacy map reset the
 * pickup.
 */
package via.rider.statemachine.events.legacy;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.accepted.WaitingForAcceptedHBState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The legacy map reset the pickup; the payload holds the kept coordinates.
 */
public class LegacyResetPickupEvent extends Event<CorePayload> {

    @Override
    public Class getPayloadClassType() {
        return CorePayload.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Lists three concrete states (accepted, waiting for the accepted heartbeat, and boarded)
        // rather than a shared base class; Arrays.asList gives a fixed-size list.
        return Arrays.asList(AcceptedState.class, WaitingForAcceptedHBState.class, BoardedState.class);
    }
}
