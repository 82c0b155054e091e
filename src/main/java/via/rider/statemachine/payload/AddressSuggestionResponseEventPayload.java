package via.rider.statemachine.payload;

import android.location.Address;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Payload of the address suggestions response events: the input text the search was made for,
 * together with the addresses found for it.
 */
public class AddressSuggestionResponseEventPayload {
    private final String mAddressText;
    @Nullable private final ArrayList<Address> mAddresses;

    public AddressSuggestionResponseEventPayload(String addressText, @Nullable ArrayList<Address> addresses) {
        mAddressText = addressText;
        mAddresses = addresses;
    }

    public String getAddressText() {
        return mAddressText;
    }

    @Nullable
    public ArrayList<Address> getAddresses() {
        return mAddresses;
    }

    @Override
    public String toString() {
        return "AddressSuggestionResponseEventPayload{" +
                "mAddressText='" + mAddressText + '\'' +
                ", mAddresses=" + mAddresses +
                '}';
    }
}
