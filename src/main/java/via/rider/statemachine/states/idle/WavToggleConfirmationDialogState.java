package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The rider is asked to confirm the change of the wheelchair accessible vehicle (WAV) setting.
 */
public class WavToggleConfirmationDialogState<Payload extends IdleStatePayload> extends IdleState<Payload> {
}
