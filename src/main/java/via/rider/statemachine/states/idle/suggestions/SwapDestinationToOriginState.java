package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.states.interfaces.SwapAddressStateInterface;
import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * Origin and destination are being swapped; the edit moves from the destination input to the origin input.
 */
public class SwapDestinationToOriginState<Payload extends EditIdleAddressStatePayload> extends EditOriginAddressState<Payload> implements SwapAddressStateInterface<Payload> {
}
