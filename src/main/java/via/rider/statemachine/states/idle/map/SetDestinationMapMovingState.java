package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The rider moves the map while choosing the destination.
 */
public class SetDestinationMapMovingState<Payload extends IdleStatePayload> extends SetDestinationState<Payload> implements MapMovingStateInterface<Payload> {
}
