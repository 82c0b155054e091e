package via.rider.eventbus.event;

/**
 * A tick of the proposal timer with the milliseconds left.
 */
public class ProposalTimerTickEvent {

    private final long millisUntilFinished;

    public ProposalTimerTickEvent(long millisUntilFinished) {
        this.millisUntilFinished = millisUntilFinished;
    }

    public long getMillisUntilFinished() {
        return millisUntilFinished;
    }
}
