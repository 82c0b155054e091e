package via.rider.eventbus.event;

/**
 * The tipping info of the ride with this id is requested.
 */
public class TippingInfoEvent {

    private final Long rideId;

    public TippingInfoEvent(Long rideId) {
        this.rideId = rideId;
    }

    public Long getRideId() {
        return rideId;
    }
}
