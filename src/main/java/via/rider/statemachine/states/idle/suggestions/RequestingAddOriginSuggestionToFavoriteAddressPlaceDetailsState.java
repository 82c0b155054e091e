package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * The place details of an origin suggestion are requested, to add it to the favorite addresses.
 */
public class RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState<Payload extends EditIdleAddressStatePayload> extends EditOriginAddressState<Payload> {
}
