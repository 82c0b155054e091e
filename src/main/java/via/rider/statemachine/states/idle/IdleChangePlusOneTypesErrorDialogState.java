package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * Loading or saving the plus-one types failed; the error dialog is shown over the plus-one types sheet.
 */
public class IdleChangePlusOneTypesErrorDialogState<Payload extends IdleStatePayload> extends IdleChangePlusOneTypesState<Payload> {
}
