package via.rider.eventbus.event;

/**
 * The device is connected to the internet again.
 */
public class InternetConnectedEvent {
}
