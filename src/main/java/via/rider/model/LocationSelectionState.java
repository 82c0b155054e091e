package via.rider.model;

/**
 * Which location the rider is choosing.
 */
public enum LocationSelectionState {
    PICKUP,
    DROPOFF
}
