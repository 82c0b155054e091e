package via.rider.eventbus.event;

import via.rider.frontend.entity.ride.RideSupplier;

/**
 * The rider calls the driver of the ride's supplier.
 */
public class DriverCallEvent {

    private final RideSupplier rideSupplier;

    public DriverCallEvent(RideSupplier rideSupplier) {
        this.rideSupplier = rideSupplier;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    /**
     * The supplier whose driver is called.
     */
    public RideSupplier getDriverInfo() {
        return rideSupplier;
    }
}
