package via.rider.eventbus.event;

/**
 * What the tipping sheet does.
 */
public enum TippingActionEvent {
    EXPAND,
    COLLAPSE
}
