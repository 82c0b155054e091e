package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The wheelchair accessible vehicle (WAV) setting is being changed while choosing the origin.
 */
public class RequestingWavToggleInOriginState<Payload extends IdleStatePayload> extends SetOriginState<Payload> {
}
