package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * Autocomplete suggestions for the typed origin text are requested.
 */
public class RequestingOriginAddressAutoCompleteState<Payload extends EditIdleAddressStatePayload> extends EditOriginAddressState<Payload> {
}
