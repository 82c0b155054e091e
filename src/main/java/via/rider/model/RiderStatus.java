package via.rider.model;

/**
 * Where the rider is in a ride: none, requested, waiting for a driver, or accepted.
 */
public enum RiderStatus {
    NONE,
    REQUESTED_RIDE,
    SEARCHING_FOR_DRIVER,
    ACCEPTED_RIDE
}
