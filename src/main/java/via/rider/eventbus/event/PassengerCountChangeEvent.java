package via.rider.eventbus.event;

/**
 * The rider asks to change the passenger count of the booked ride from the previous count to
 * the requested one (adults and children).
 */
public class PassengerCountChangeEvent {

    private final int previousCount;
    private final int requestedCount;
    private final int adultCount;
    private final int childCount;

    public PassengerCountChangeEvent(int previousCount, int requestedCount, int adultCount, int childCount) {
        this.previousCount = previousCount;
        this.requestedCount = requestedCount;
        this.adultCount = adultCount;
        this.childCount = childCount;
    }

    public int getPreviousCount() {
        return previousCount;
    }

    public int getRequestedCount() {
        return requestedCount;
    }

    public int getAdultCount() {
        return adultCount;
    }

    public int getChildCount() {
        return childCount;
    }
}
