/*
 * Wraps one AddressEntity, taken either from a geocode response or built from a plain address
 * string such as a default label.
 */
package via.rider.util.address.finder;

import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.model.AddressEntity;

public class AddressResult {

    private AddressEntity addressEntity;

    public AddressResult(GoogleGeocodeResponse response) {
        this.addressEntity = response.getAddressEntity();
    }

    public AddressEntity getAddressEntity() {
        return addressEntity;
    }

    public AddressResult(String address) {
        addressEntity = new AddressEntity(address);
    }
}
