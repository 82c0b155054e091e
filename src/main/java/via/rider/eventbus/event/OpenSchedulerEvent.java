package via.rider.eventbus.event;

/**
 * The rider opens the scheduler of a prescheduled ride.
 */
public class OpenSchedulerEvent {
}
