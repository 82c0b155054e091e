/*
 * Assignment progress states, parsed from JSON by exact upper-case constant name.
 */
package via.rider.frontend.entity.ride;

public enum HeartBeatStatus {
    PENDING_FOR_ASSIGNMENT,
    DELAYED_ASSIGNMENT,
    FAILED_ASSIGNMENT,
    ASSIGNED
}
