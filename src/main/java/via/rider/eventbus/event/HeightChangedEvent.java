package via.rider.eventbus.event;

/**
 * The suggested proposal view changed its height.
 */
public class HeightChangedEvent {
}
