package via.rider.statemachine.states.idle.poi;

import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * While setting the origin on the map, a point-of-interest marker was selected; its pickup points are offered.
 */
public class OriginOnMapPoiMarkerSelectedState<Payload extends IdleStatePayload> extends SetOnMapOriginState<Payload> {
}
