package via.rider.statemachine.states.idle;

import via.rider.statemachine.states.interfaces.ManualSelectionStateInterface;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The rider picks the origin from the manual selection stops of its zone.
 */
public class ShowManualSelectionOriginState<Payload extends IdleStatePayload> extends SetOriginState<Payload> implements ManualSelectionStateInterface<Payload> {
}
