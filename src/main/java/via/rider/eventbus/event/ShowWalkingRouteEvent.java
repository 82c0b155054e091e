package via.rider.eventbus.event;

/**
 * The walking route to the pickup is to be shown.
 */
public class ShowWalkingRouteEvent {
}
