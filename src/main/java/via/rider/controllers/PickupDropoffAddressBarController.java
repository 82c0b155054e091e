package via.rider.controllers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.callbacks.AddressFieldView;
import via.rider.model.AddressType;

/**
 * Reads the pickup and dropoff fields of an address bar.
 */
public class PickupDropoffAddressBarController {

    @NonNull
    private final AddressFieldView addressFieldView;

    public PickupDropoffAddressBarController(@NonNull AddressFieldView addressFieldView) {
        this.addressFieldView = addressFieldView;
    }

    /**
     * The text of the pickup field, as shown.
     */
    @Nullable
    public String getPickupAddressText() {
        return addressFieldView.getAddressTextFor(AddressType.PICKUP);
    }

    /**
     * The text of the dropoff field, as shown.
     */
    @Nullable
    public String getDropoffAddressText() {
        return addressFieldView.getAddressTextFor(AddressType.DROPOFF);
    }
}
