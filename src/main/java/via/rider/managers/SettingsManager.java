package via.rider.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import hannover.rider.R;
import via.rider.refactoring.activity.MapActivityNew;

/**
 * App settings. They live in the default preferences, whose defaults come from R.xml.preferences
 * (written by PreferenceManager.setDefaultValues at start), so a value set there (for example the
 * server address) is what every caller reads.
 */
public class SettingsManager {

    private static SettingsManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    private SettingsManager(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public static synchronized SettingsManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }

    private String key(@StringRes int keyRes) {
        return context.getString(keyRes);
    }

    private boolean getBoolean(@StringRes int keyRes, boolean defaultValue) {
        return preferences.getBoolean(key(keyRes), defaultValue);
    }

    private String getString(@StringRes int keyRes, @StringRes int defaultRes) {
        String value = preferences.getString(key(keyRes), null);
        return value == null || value.trim().isEmpty() ? context.getString(defaultRes) : value.trim();
    }

    /**
     * The address of the server every API request goes to.
     */
    public String getBaseUrl() {
        String baseUrl = getString(R.string.pref_key_base_url, R.string.settings_base_url_default);
        // Retrofit needs a base URL that ends with a slash.
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /**
     * Comma separated domains whose requests get the device header.
     */
    public String getUrlDomainWhiteList() {
        return getString(R.string.pref_key_url_domain_white_list, R.string.settings_url_domain_white_list_default);
    }

    /**
     * Where requests for Google's map hosts (maps.googleapis.com, roads.googleapis.com) go instead;
     * empty (the default) leaves them with Google.
     */
    public String getGoogleApisUrl() {
        return preferences.getString(key(R.string.pref_key_google_apis_url), "").trim();
    }

    public Class<? extends Activity> getMapActivityClass() {
        return MapActivityNew.class;
    }

    /**
     * The screen a signed-in rider lands on.
     */
    public Class<? extends Activity> getMainActivityClass() {
        return getMapActivityClass();
    }

    public boolean isStateMachineEnabled() {
        return getBoolean(R.string.pref_key_state_machine_enabled, true);
    }

    /**
     * The stored state machine is resumed at start only when the map runs on the state machine.
     */
    public boolean shouldResumeStateMachine() {
        return isStateMachineEnabled() && getBoolean(R.string.pref_key_resume_state_machine, true);
    }

    public boolean isTripStateMachineEnabled() {
        return getBoolean(R.string.pref_key_trip_state_machine_enabled, false);
    }

    public void setTripStateMachineEnabled(boolean enabled) {
        preferences.edit().putBoolean(key(R.string.pref_key_trip_state_machine_enabled), enabled).apply();
    }

    public boolean isNewBookingFlowEnabled() {
        return getBoolean(R.string.pref_key_new_booking_flow_enabled, true);
    }

    public boolean isDoFirstEnabled() {
        return getBoolean(R.string.pref_key_do_first_enabled, false);
    }

    public boolean isAddressSuggestionsListEnabled() {
        return getBoolean(R.string.pref_key_address_suggestions_list_enabled, true);
    }

    /**
     * Hides the origin confirm button while the origin is edited from the address sheet.
     */
    public boolean isSettingEnabled() {
        return getBoolean(R.string.pref_key_address_setting_enabled, false);
    }

    /**
     * Keeps the address bubble on the pickup side while the destination is set.
     */
    public boolean isEnabled() {
        return getBoolean(R.string.pref_key_origin_bubble_enabled, false);
    }

    public boolean isMarkerClickEnabled() {
        return getBoolean(R.string.pref_key_marker_click_enabled, true);
    }

    public boolean isZoneFilterEnabled() {
        return getBoolean(R.string.pref_key_zone_filter_enabled, false);
    }

    /**
     * Shows which service-area polygons the booking used, for checking polygon setups.
     */
    public boolean isPolygonsDebugInfoEnabled() {
        return getBoolean(R.string.pref_key_polygons_debug_info, false);
    }

    public boolean isKeepScreenOnEnabled() {
        return getBoolean(R.string.pref_key_keep_screen_on, false);
    }

    /**
     * For test runs: no SMS is sent and the code 1234 passes.
     */
    public boolean isFakeVerificationEnabled() {
        return getBoolean(R.string.pref_key_fake_verification, false);
    }
}
