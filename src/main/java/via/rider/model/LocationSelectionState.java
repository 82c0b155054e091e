package via.rider.model;

/**
 * Which location the rider is choosing (which map pin is being placed).
 */
public enum LocationSelectionState {
    PICKUP,
    DROPOFF;

    public boolean isPickupSelected() {
        return this == PICKUP;
    }

    public boolean isDropoffSelected() {
        return this == DROPOFF;
    }
}
