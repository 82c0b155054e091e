package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.states.interfaces.SwapAddressStateInterface;
import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * Origin and destination are being swapped; the edit moves from the origin input to the destination input.
 */
public class SwapOriginToDestinationState<Payload extends EditIdleAddressStatePayload> extends EditDestinationAddressState<Payload> implements SwapAddressStateInterface<Payload> {
}
