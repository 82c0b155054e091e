/*
 * Shows a screen listing third-party libraries and their licenses. The activity supplies the
 * layout, toolbar and back-arrow handling, while the nested preference fragment loads the entries
 * from an XML resource, gives each one a license summary and opens that license's web address
 * through a view intent. The four keys in libraryKeys share the Apache 2.0 summary and address,
 * and a separate "credit_card_entry" entry uses the MIT summary and address.
 */
package via.rider.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import hannover.rider.R;

import java.util.Arrays;
import java.util.List;

/**
 * An {@link Activity} for displaying the names and licenses of the different software libraries used in via rider.
 */
public class SoftwareLicensesActivity extends ToolbarActivity {

    /**
     * Each key must exist in the software licenses preferences XML, because the preference found
     * for it is used without a null check.
     */
    private static final List<String> libraryKeys = Arrays.asList("volley", "guava", "jackson", "saripaar");
    private static final Uri apache2LicenseUri = Uri.parse("http://www.apache.org/licenses/LICENSE-2.0");
    private static final Uri mitLicenseUri = Uri.parse("https://raw.githubusercontent.com/jgrana/CreditCardEntry/master/LICENSE");

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow only closes this screen, and returning true marks the selection
        // as handled.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A fragment for displaying the software licenses preferences.
     */
    public static class SoftwareLicensesPreferences extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // This must run before the lookups below, since the preferences exist only after the
            // XML has been inflated.
            addPreferencesFromResource(R.xml.software_licenses_preferences);

            for (String key : libraryKeys) {
                final Preference pref = findPreference(key);
                pref.setSummary(getString(R.string.apache2_license));
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startActivity(new Intent(Intent.ACTION_VIEW, apache2LicenseUri));
                        // Returning false leaves the click unconsumed, so the preference's own
                        // click handling still runs after the viewer is started.
                        return false;
                    }
                });
            }

            final Preference pref = findPreference("credit_card_entry");
            pref.setSummary(getString(R.string.mit_license));
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(Intent.ACTION_VIEW, mitLicenseUri));
                    return false;
                }
            });
        }
    }

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.software_licenses;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }
}
