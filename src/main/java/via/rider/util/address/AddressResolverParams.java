/*
 * Holds the inputs for one address lookup: a Google Maps LatLng, an AddressType, a
 * polygon-selection flag and the AddressCallback that receives the answer. The constructor sets
 * every field and the getters only return them, so values stay as constructed.
 */
package via.rider.util.address;

import com.google.android.gms.maps.model.LatLng;

import via.rider.callbacks.AddressCallback;
import via.rider.model.AddressType;

public class AddressResolverParams {

    private final LatLng location;
    private final AddressType addressType;
    private final AddressCallback callback;
    private boolean polygonSelection;

    public AddressResolverParams(LatLng latLng, AddressType addressType, boolean isPolygonSelection, AddressCallback callback) {
        this.location = latLng;
        this.addressType = addressType;
        this.callback = callback;
        this.polygonSelection = isPolygonSelection;
    }

    public AddressType getAddressType() {
        return addressType;
    }

    public AddressCallback getCallback() {
        return callback;
    }

    public LatLng getLocation() {
        return location;
    }

    public boolean getPolygonSelection() {
        return polygonSelection;
    }

    @Override
    public String  toString() {
        // Labels in the output use m-prefixed names, not the actual field names.
        return "AddressResolverParams{" +
                "mLatLng=" + location +
                ", mAddressType=" + addressType +
                ", mCallback=" + callback +
                ", mIsPolygonSelection=" + polygonSelection +
                '}';
    }
}
