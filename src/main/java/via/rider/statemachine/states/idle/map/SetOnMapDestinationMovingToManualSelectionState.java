package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * While setting the destination on the map, the map moves to a chosen manual selection stop.
 */
public class SetOnMapDestinationMovingToManualSelectionState<Payload extends IdleStatePayload> extends SetOnMapDestinationState<Payload> implements MapMovingStateInterface<Payload> {
}
