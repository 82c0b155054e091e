package via.rider.eventbus.event;

/**
 * The proposal timer started: the expiry time and the time already gone, in milliseconds.
 */
public class ProposalTimerStartedEvent {

    private final long expiryTimeInMillis;
    private final long elapsedTimeInMillis;

    public ProposalTimerStartedEvent(long expiryTimeInMillis, long elapsedTimeInMillis) {
        this.expiryTimeInMillis = expiryTimeInMillis;
        this.elapsedTimeInMillis = elapsedTimeInMillis;
    }

    public long getExpiryTimeInMillis() {
        return expiryTimeInMillis;
    }

    public long getElapsedTimeInMillis() {
        return elapsedTimeInMillis;
    }
}
