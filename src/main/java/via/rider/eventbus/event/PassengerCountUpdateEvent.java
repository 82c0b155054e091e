package via.rider.eventbus.event;

/**
 * The new passenger counts after an accepted change; the same event as
 * UpdatePassengersCountPostBookingEvent.
 */
public class PassengerCountUpdateEvent extends UpdatePassengersCountPostBookingEvent {

    public PassengerCountUpdateEvent(int newPassengerCount, int newPlusOneCount) {
        super(newPassengerCount, newPlusOneCount);
    }
}
