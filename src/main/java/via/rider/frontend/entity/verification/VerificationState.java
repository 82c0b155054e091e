/*
 * Three verification states: verified, not verified or pending.
 */
package via.rider.frontend.entity.verification;

public enum VerificationState {
    VERIFIED,
    NOT_VERIFIED,
    PENDING
}
