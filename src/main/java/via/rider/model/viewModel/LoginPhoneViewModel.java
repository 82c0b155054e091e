package via.rider.model.viewModel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import via.rider.activities.BaseRiderActivity;
import via.rider.activities.CountrySearchActivity;
import via.rider.configurations.Country;

/**
 * Navigation of the phone login screen.
 */
public class LoginPhoneViewModel extends ViewModel {

    /** The request code under which the phone screen reads the picked country back. */
    public static final int REQUEST_COUNTRY_SEARCH = 2;

    /**
     * Opens the country list on the current selection; the pick returns under
     * {@link #REQUEST_COUNTRY_SEARCH} as "result.selected.country.extra".
     */
    public void openCountrySelector(BaseRiderActivity activity, Country currentCountry) {
        Intent intent = new Intent(activity, CountrySearchActivity.class);
        intent.putExtra("original.country.extra", currentCountry);
        activity.startSlideActivityForResult(intent, REQUEST_COUNTRY_SEARCH);
    }
}
