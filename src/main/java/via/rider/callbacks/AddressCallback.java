/*
 * Callback that hands the chosen AddressEntity to its implementer once an address is selected.
 */
package via.rider.callbacks;

import via.rider.model.AddressEntity;

public interface AddressCallback {
    void onAddressSelected(AddressEntity address);
}
