/*
 * Two verification kinds, SMS and CALL, matched by name.
 */
package via.rider.frontend.entity.verification;

public enum VerificationType {
    SMS,
    CALL
}
