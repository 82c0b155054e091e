package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The manual selection stops of the origin's zone are being requested.
 */
public class RequestingManualSelectionOriginPolygonState<Payload extends IdleStatePayload> extends IdleState<Payload> {
}
