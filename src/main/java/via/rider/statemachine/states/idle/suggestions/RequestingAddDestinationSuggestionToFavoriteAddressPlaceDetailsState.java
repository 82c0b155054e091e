package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * The place details of a destination suggestion are requested, to add it to the favorite addresses.
 */
public class RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState<Payload extends EditIdleAddressStatePayload> extends EditDestinationAddressState<Payload> {
}
