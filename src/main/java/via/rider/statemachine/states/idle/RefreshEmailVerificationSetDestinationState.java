package via.rider.statemachine.states.idle;

import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The rider's email verification status is being refreshed while choosing the destination.
 */
public class RefreshEmailVerificationSetDestinationState<Payload extends IdleStatePayload> extends SetDestinationState<Payload> implements RefreshEmailVerificationStateInterface<Payload> {
}
