/*
 * Delivers Android Address results to its implementer; the list is nullable, so implementers must
 * check for null.
 */
package via.rider.callbacks;

import android.location.Address;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public interface AddressResultsListener {
    void onAddressesFound(@Nullable ArrayList<Address> addresses);
}
