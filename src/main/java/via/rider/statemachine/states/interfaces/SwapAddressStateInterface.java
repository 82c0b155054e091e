package via.rider.statemachine.states.interfaces;

import via.statemachine.StateInterface;

/**
 * A state entered while origin and destination are being swapped; text written into the input fields by the swap is not handled as typing.
 */
public interface SwapAddressStateInterface<Payload> extends StateInterface<Payload> {
}
