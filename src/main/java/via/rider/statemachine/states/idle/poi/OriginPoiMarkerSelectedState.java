package via.rider.statemachine.states.idle.poi;

import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * While choosing the origin, a point-of-interest marker was selected; its pickup points are offered.
 */
public class OriginPoiMarkerSelectedState<Payload extends IdleStatePayload> extends SetOriginState<Payload> {
}
