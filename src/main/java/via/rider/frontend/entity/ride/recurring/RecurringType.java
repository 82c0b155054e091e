package via.rider.frontend.entity.ride.recurring;

/**
 * How a prescheduled ride repeats: OT once, D daily, W weekly.
 */
public enum RecurringType {
    OT,
    D,
    W
}
