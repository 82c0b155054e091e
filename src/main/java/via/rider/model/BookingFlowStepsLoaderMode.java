package via.rider.model;

/**
 * Which loading placeholder the booking flow shows while its next step loads.
 */
public enum BookingFlowStepsLoaderMode {
    NONE,
    PROPOSAL_SPINNER,
    DETAILS_SKELETON,
    SCHEDULE_SKELETON,
    EXTRA_PASSENGERS_SKELETON
}
