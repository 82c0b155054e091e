/*
 * Checks the software licences screen under Robolectric. It builds the activity, reads the five
 * entries of its preference fragment and their licence summaries, then clicks one row of the
 * fragment's list and checks the view intent that the activity starts for it.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

import hannover.rider.R;
import via.rider.AppTestBase;

public class LegalJobsTest extends AppTestBase {

    /** Job 50: the licences screen lists the open-source libraries and a licence entry opens its licence link. */
    @Test
    public void softwareLicensesListLibrariesAndOpenTheirLicence() {
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // before it is looked up by id.
        SoftwareLicensesActivity activity = Robolectric.buildActivity(SoftwareLicensesActivity.class,
                new Intent()).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.software_licenses_fragment);
        assertNotNull(fragment);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        assertEquals(5, screen.getPreferenceCount());
        Preference guava = fragment.findPreference("guava");
        assertEquals("Guava", guava.getTitle().toString());
        assertEquals(activity.getString(R.string.apache2_license), guava.getSummary().toString());
        Preference creditCardEntry = fragment.findPreference("credit_card_entry");
        assertEquals(activity.getString(R.string.mit_license), creditCardEntry.getSummary().toString());

        // the rider taps the Guava row in the licences list
        android.widget.ListView list = fragment.getView().findViewById(android.R.id.list);
        // The row at position 1 must be the guava preference before the click, so the click below
        // is known to open that entry.
        assertEquals(guava, list.getItemAtPosition(1));
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        // getNextStartedActivity returns and removes the next recorded start, so this intent is
        // the one that the row click caused.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.apache.org/licenses/LICENSE-2.0", opened.getData().toString());
    }
}
