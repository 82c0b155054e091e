package via.rider.eventbus.event;

/**
 * Phase of the legacy booking flow.
 */
public enum BookingPhase {
    NONE,
    PU_DO,
    PROPOSAL,
    BOOKED
}
