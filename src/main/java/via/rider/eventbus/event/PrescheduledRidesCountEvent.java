package via.rider.eventbus.event;

/**
 * The number of the rider's prescheduled rides.
 */
public class PrescheduledRidesCountEvent {

    private final int count;

    public PrescheduledRidesCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
