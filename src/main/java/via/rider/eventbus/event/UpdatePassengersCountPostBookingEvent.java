/*
 * Carries the two new counts after a post-booking change, with no type lists. The values are taken
 * as given, with no check against negative numbers.
 */
package via.rider.eventbus.event;

/**
 * The passenger and plus-one counts of the booked ride changed.
 */
public class UpdatePassengersCountPostBookingEvent {

    private final int newPassengerCount;
    private final int newPlusOneCount;

    public UpdatePassengersCountPostBookingEvent(int newPassengerCount, int newPlusOneCount) {
        this.newPassengerCount = newPassengerCount;
        this.newPlusOneCount = newPlusOneCount;
    }

    public int getNewPassengerCount() {
        return newPassengerCount;
    }

    public int getNewPlusOneCount() {
        return newPlusOneCount;
    }
}
