package via.rider.statemachine.states.interfaces;

import via.statemachine.StateInterface;

/**
 * A state in which the rider's email verification status is being refreshed, so another refresh is not offered meanwhile.
 */
public interface RefreshEmailVerificationStateInterface<Payload> extends StateInterface<Payload> {
}
