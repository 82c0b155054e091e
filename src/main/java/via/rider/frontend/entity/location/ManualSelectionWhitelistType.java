/*
 * Enum of two constants, PICKUP and DROPOFF, carrying no data.
 */
package via.rider.frontend.entity.location;

public enum ManualSelectionWhitelistType {
    PICKUP,
    DROPOFF
}
