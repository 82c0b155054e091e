/*
 * Names the two formats a timeslot can take: START_TIME or MEDIAN.
 */
package via.rider.frontend.entity.ride.recurring;

public enum TimeslotFormatType {
    START_TIME,
    MEDIAN
}
