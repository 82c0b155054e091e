package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * The place details (location) of the chosen destination suggestion are requested.
 */
public class RequestingDestinationAddressPlaceDetailsState<Payload extends EditIdleAddressStatePayload> extends EditDestinationAddressState<Payload> {
}
