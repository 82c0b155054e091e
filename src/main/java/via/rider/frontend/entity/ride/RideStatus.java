/*
 * Nine ride states as plain constants, with no fields or methods.
 */
package via.rider.frontend.entity.ride;

public enum RideStatus {
    SEARCHING_FOR_DRIVER,
    NO_AVAILABLE_DRIVER,
    ACCEPTED,
    REASSIGN,
    BOARDED,
    FINISHED,
    CANCELLED,
    NO_SHOW,
    PICKUP_MISSED
}
