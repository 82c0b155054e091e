package via.rider.model;

/**
 * What the in-ride map button frames: the car with the dropoff, or the car's current location.
 */
public enum InRideButtonType {
    CAR_DROPOFF,
    CURRENT_CAR_LOCATION
}
