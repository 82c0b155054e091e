package via.rider.callbacks;

import android.animation.AnimatorListenerAdapter;
import android.text.TextWatcher;
import android.view.View;

import via.rider.activities.AddressSearchActivity;
import via.rider.adapters.AddressSuggestionsAdapter;
import via.rider.model.AddressType;

/**
* View that holds the address search field.
*/
public interface AddressFieldView {

    /**
     * The purpose of this is clearing any text that might be present in the address field based on addressType.
     */
    void clearAddress(AddressType addressType);

    /**
     * The purpose of this is setting a text to the address field based on addressType.
     */
    void setAddressText(AddressType addressType, String text);

    /**
     * The purpose of this is getting a text from the address field based on addressType.
     * @return The text in the address field based on addressType.
     */
    String getAddressTextFor(AddressType addressType);

    /**
     * The purpose of this is setting the address field based on addressType as enabled/disabled.
     */
    void setAddressEnabled(boolean isEnabled, AddressType addressType);

    /**
     * The purpose of this is getting the address text input.
     * @return The text in the address field.
     */
    String getAddressInput();

    /**
     * The purpose of this is getting the view that is used to hold the address value.
     * @return The address view.
     */
    View getAddressView();

    /**
     * The purpose of this is setting the visibility of the address view to visible/gone/invisible.
     */
    void setAddressVisibility(int visibility);

    /**
     * The purpose of this is animating out an address field.
     */
    void animateAddressOut(AddressType addressType, AnimatorListenerAdapter listener);

    /**
     * The purpose of this is setting the loading of a field as true/false.
     */
    void setAddressLoading(boolean isLoading);

    /**
     * The purpose of this is setting the address field suggestions adapter.
     */
    void setAddressSuggestionsAdapter(AddressSuggestionsAdapter adapter);

    /**
     * The purpose of this is setting the key back listener.
     */
    void setKeyBackListener(AddressSearchActivity.Callback keyBackListener);

    /**
     * The purpose of this is setting the search address progress visibility.
     */
    void setSearchAddressProgressVisibility(int visibility);

    /**
     * The purpose of this is setting a text change listener.
     */
    void setTextChangeListener(TextWatcher textChangeListener);
}
