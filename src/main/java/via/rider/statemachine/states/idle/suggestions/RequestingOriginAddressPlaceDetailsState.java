package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * The place details (location) of the chosen origin suggestion are requested.
 */
public class RequestingOriginAddressPlaceDetailsState<Payload extends EditIdleAddressStatePayload> extends EditOriginAddressState<Payload> {
}
