package via.rider.util.address.finder;

import via.rider.frontend.entity.location.LatLng;
import via.rider.model.AddressType;

public class AddressRequest {

    private LatLng location;
    private AddressType addressType;
    /**
     * Stamped when the request is built, not when it is sent. Within one address type, this time
     * decides which response counts as newest.
     */
    private long createdAt = System.currentTimeMillis();

    private AddressRequest() {
    }

    public AddressRequest(LatLng location, AddressType addressType) {
        this();
        this.location = location;
        this.addressType = addressType;
    }

    /**
     * @param location    Google LatLng
     * @param addressType can be any AddressType. This will be used to deliver appropriate default
     *                    values to the client in case there was an error getting the address
     */
    public AddressRequest(com.google.android.gms.maps.model.LatLng location, AddressType addressType) {
        this();
        // Converts the Google map type to the frontend LatLng that getQuery uses.
        this.location = LatLng.fromGoogle(location);
        this.addressType = addressType;
    }

    public AddressType getAddressType() {
        return addressType;
    }

    public String getQuery() {
        // Throws if location is null.
        return location.toQuery();
    }

    public Long getCreatedAt() {
        // Boxed, so comparisons against a primitive long unbox it.
        return createdAt;
    }
}
