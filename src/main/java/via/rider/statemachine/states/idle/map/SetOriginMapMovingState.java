package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The rider moves the map while choosing the origin.
 */
public class SetOriginMapMovingState<Payload extends IdleStatePayload> extends SetOriginState<Payload> implements MapMovingStateInterface<Payload> {
}
