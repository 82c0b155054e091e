package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The origin is set to the rider's last known location.
 */
public class SetOriginLastKnownLocationState<Payload extends IdleStatePayload> extends SetOriginState<Payload> {
}
