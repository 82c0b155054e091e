package via.rider.statemachine.states.idle;

import via.rider.statemachine.states.interfaces.ManualSelectionStateInterface;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The rider picks the destination from the manual selection stops of its zone.
 */
public class ShowManualSelectionDestinationState<Payload extends IdleStatePayload> extends SetDestinationState<Payload> implements ManualSelectionStateInterface<Payload> {
}
