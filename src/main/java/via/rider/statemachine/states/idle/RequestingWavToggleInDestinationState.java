package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The wheelchair accessible vehicle (WAV) setting is being changed while choosing the destination.
 */
public class RequestingWavToggleInDestinationState<Payload extends IdleStatePayload> extends SetDestinationState<Payload> {
}
