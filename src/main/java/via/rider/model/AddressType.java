package via.rider.model;

/**
 * Which address a field or a search is for.
 */
public enum AddressType {
    PICKUP,
    DROPOFF,
    FAVORITE,
    /** The dropoff of a ride booked for a later time. */
    PRESCHEDULED_DROPOFF
}
