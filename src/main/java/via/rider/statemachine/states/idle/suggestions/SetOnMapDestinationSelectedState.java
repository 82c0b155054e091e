package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The rider confirmed the destination set on the map; its address is resolved.
 */
public class SetOnMapDestinationSelectedState<Payload extends IdleStatePayload> extends SetOnMapDestinationState<Payload> {
}
