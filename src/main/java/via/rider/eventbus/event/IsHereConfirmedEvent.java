package via.rider.eventbus.event;

/**
 * The rider confirmed being present (kiosk mode idle check).
 */
public class IsHereConfirmedEvent {
}
