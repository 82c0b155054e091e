/*
 * Two booking kinds as plain constants, with no fields or methods.
 */
package via.rider.frontend.entity.ride.recurring;

public enum BookingTypeEnum {
    IMMEDIATE,
    SCHEDULED
}
