package via.rider.model;

/**
 * What the map's centering button centers on: the rider's location or the car.
 */
public enum CenteringButtonType {
    LOCATION,
    CAR
}
