package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * Autocomplete suggestions for the typed destination text are requested.
 */
public class RequestingDestinationAddressAutoCompleteState<Payload extends EditIdleAddressStatePayload> extends EditDestinationAddressState<Payload> {
}
