package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The rider tapped the origin to edit it; the permitted areas for the origin are updated before the edit opens.
 */
public class UpdatePermittedAreasInClickToEditOriginAddressState<Payload extends IdleStatePayload> extends IdleState<Payload> {
}
