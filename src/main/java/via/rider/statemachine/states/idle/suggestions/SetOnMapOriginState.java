package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.interfaces.SetOnMapInterface;

/**
 * The rider sets the origin by moving the map under the pin. The addresses sheet is hidden
 * meanwhile (see IdleState).
 */
public class SetOnMapOriginState<Payload extends IdleStatePayload> extends IdleState<Payload>
        implements SetOnMapInterface<Payload> {
}
