/*
 * Two constants, list and calendar, with no fields or methods.
 */
package via.rider.frontend.entity.ride.recurring;

public enum NextRidesVisibleTab {
    RIDE_LIST,
    CALENDAR
}
