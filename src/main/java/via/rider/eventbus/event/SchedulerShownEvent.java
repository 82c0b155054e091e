package via.rider.eventbus.event;

/**
 * The scheduler view was shown.
 */
public class SchedulerShownEvent {
}
