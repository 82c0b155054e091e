package via.rider.eventbus.event;

/**
 * The rider tapped a proposal of an unavailable provider.
 */
public class UnavailableProviderClickedEvent {
}
