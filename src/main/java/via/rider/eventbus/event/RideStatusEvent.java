package via.rider.eventbus.event;

/**
 * The status of the ride changed; the map paddings follow the in-ride views.
 */
public class RideStatusEvent {

    private final String rideStatus;

    public RideStatusEvent(String rideStatus) {
        this.rideStatus = rideStatus;
    }

    public String getRideStatus() {
        return rideStatus;
    }
}
