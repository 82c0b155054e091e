package via.rider.eventbus.event;

/**
 * The number of the rider's next journeys changed.
 */
public class NextJourneysCountChangeEvent {

    private final int count;

    public NextJourneysCountChangeEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
