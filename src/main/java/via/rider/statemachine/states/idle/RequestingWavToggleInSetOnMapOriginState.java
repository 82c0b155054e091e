package via.rider.statemachine.states.idle;

import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The wheelchair accessible vehicle (WAV) setting is being changed while setting the origin on the map.
 */
public class RequestingWavToggleInSetOnMapOriginState<Payload extends IdleStatePayload> extends SetOnMapOriginState<Payload> {
}
