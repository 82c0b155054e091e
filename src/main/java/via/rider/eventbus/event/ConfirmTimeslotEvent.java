package via.rider.eventbus.event;

/**
 * The rider confirmed the chosen timeslot of a prescheduled ride.
 */
public class ConfirmTimeslotEvent {
}
