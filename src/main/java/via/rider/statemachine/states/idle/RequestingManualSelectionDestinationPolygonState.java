package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The manual selection stops of the destination's zone are being requested.
 */
public class RequestingManualSelectionDestinationPolygonState<Payload extends IdleStatePayload> extends IdleState<Payload> {
}
