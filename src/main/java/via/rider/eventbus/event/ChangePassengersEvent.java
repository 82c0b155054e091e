package via.rider.eventbus.event;

/**
 * Result of a passengers change: whether the change was accepted.
 */
public class ChangePassengersEvent {

    private final boolean accepted;

    public ChangePassengersEvent(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
