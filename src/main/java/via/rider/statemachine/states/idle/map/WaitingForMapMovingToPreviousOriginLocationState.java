package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The map moves back to the previous origin location (for example after the origin input was cleared).
 */
public class WaitingForMapMovingToPreviousOriginLocationState<Payload extends IdleStatePayload> extends SetOriginState<Payload> implements MapMovingStateInterface<Payload> {
}
