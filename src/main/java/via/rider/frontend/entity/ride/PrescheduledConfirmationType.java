/*
 * Two confirmation states, matched by exact constant name when parsed.
 */
package via.rider.frontend.entity.ride;

public enum PrescheduledConfirmationType {
    RESERVED,
    PENDING
}
