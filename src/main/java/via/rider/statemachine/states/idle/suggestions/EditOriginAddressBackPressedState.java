package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * Back was pressed while editing the origin; the edit views close and the machine returns to the previous idle state.
 */
public class EditOriginAddressBackPressedState<Payload extends EditIdleAddressStatePayload> extends EditOriginAddressState<Payload> {
}
