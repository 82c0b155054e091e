package via.rider;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.google.Geometry;
import via.rider.model.AddressType;
import via.rider.util.address.finder.AddressResult;

/**
 * Keeps track of the Google location types of the selected pickup and dropoff addresses.
 */

public class PickupDropoffLocations {
    /**
     * Location types of the current pickup and dropoff, held in one process-wide instance. Null
     * means no type is known.
     */
    private Geometry.GoogleLocationType pickupLocationType;
    private Geometry.GoogleLocationType dropoffLocationType;
    private static PickupDropoffLocations instance;

    private PickupDropoffLocations() {
    }

    public static PickupDropoffLocations getInstance() {
        if (instance == null)
            instance = new PickupDropoffLocations();
        return instance;
    }

    public void clearLocationType(AddressType type) {
        this.setLocationType(type, null);
    }

    public Geometry.GoogleLocationType getLocationType(AddressType type) {
        switch (type) {
            case PICKUP:
                return pickupLocationType;
            case DROPOFF:
                return dropoffLocationType;
            // Any other address type has no stored value and returns null.
            default:
                return null;
        }
    }

    /**
     * Whether the pickup is the address selected last: a pickup type is recorded and no dropoff
     * type since (a new pickup clears the dropoff's).
     */
    public boolean isPickupSelected() {
        return pickupLocationType != null && dropoffLocationType == null;
    }

    public void setLocationType(AddressType type, @Nullable AddressResult addressResult) {
        Geometry.GoogleLocationType locationType = addressResult != null ?
                addressResult.getAddressEntity().getLocationType() : null;
        switch (type) {
            case PICKUP:
                this.pickupLocationType = locationType;
                // A new pickup clears the dropoff type, but setting a dropoff leaves the pickup
                // untouched. A null result or clearLocationType stores null.
                this.dropoffLocationType = null;
                break;
            case DROPOFF:
                this.dropoffLocationType = locationType;
                break;
            default:
                break;
        }
    }
}
