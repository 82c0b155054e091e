package via.rider.statemachine.states.idle;

import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The wheelchair accessible vehicle (WAV) setting is being changed while setting the destination on the map.
 */
public class RequestingWavToggleInSetOnMapDestinationState<Payload extends IdleStatePayload> extends SetOnMapDestinationState<Payload> {
}
