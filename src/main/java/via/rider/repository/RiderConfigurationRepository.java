/*
 * Holds one rider configuration for the whole process, restored from its preferences file on first
 * use and replaced on each save. It answers the app's lookups from that configuration: links,
 * per-path API settings, display statuses, which side menu items are present, and toolbar titles
 * taken from menu labels. It also drives a LiveData menu state: save records whether the menu
 * version changed, and onConfigurationReceived then publishes LOADED or CHANGED from that.
 * onAllRetriesFailed publishes FAILED and onLoadingConfiguration publishes LOADING. save must come
 * before onConfigurationReceived for a changed menu to be reported.
 */
package via.rider.repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import via.rider.frontend.entity.ride.recurring.DisplayStatusConfig;
import via.rider.frontend.entity.rider.configurations.ApiConfig;
import via.rider.frontend.entity.rider.configurations.AppConfiguration;
import via.rider.frontend.entity.rider.configurations.PhoneVerificationConfigurations;
import via.rider.frontend.entity.rider.configurations.RiderConfigurationLinks;
import via.rider.frontend.entity.rider.configurations.SignUpConfigurations;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.NavigationDrawerItem;

/**
 * Keeps the last rider configuration (links, app configuration, side menu, sign-up and phone
 * verification settings) on disk and tells the side menu how its loading goes.
 */
public class RiderConfigurationRepository extends BaseRepository {

    /**
     * Loading state of the side menu: LOADING until a configuration arrives or all retries fail,
     * CHANGED when a configuration brings a different menu than the one already shown.
     */
    public enum MenuViewState {
        LOADING,
        LOADED,
        CHANGED,
        FAILED
    }

    private static final String RIDER_CONFIGURATION_PREFS = "via.rider.repository.RiderConfigurationRepository.RIDER_CONFIGURATION_PREFS";
    private static final String KEY_RIDER_CONFIGURATION = "via.rider.repository.RiderConfigurationRepository.RIDER_CONFIGURATION";
    /**
     * Toolbar titles share this file with the configuration, under keys built from these two parts
     * around a drawer item name.
     */
    private static final String TOOLBAR_TITLE_KEY_PREFIX = "via.rider.repository.";
    private static final String TOOLBAR_TITLE_KEY_SUFFIX = "_TOOLBAR_TITLE";

    private static RiderConfigurationRepository instance;

    /**
     * Starts as LOADING so that observers see the menu waiting before any configuration or failure
     * is reported.
     */
    private final MutableLiveData<MenuViewState> menuViewState = new MutableLiveData<>(MenuViewState.LOADING);
    private GetRiderConfigurationResponse configuration;
    /**
     * Set only by onConfigurationReceived and kept in memory, so a new process starts with false
     * even when a configuration was restored from disk.
     */
    private boolean responseReceivedInCurrentSession = false;
    /**
     * Carries the outcome of the last save to the next onConfigurationReceived, which reads it and
     * then clears it.
     */
    private boolean menuChanged = false;

    private RiderConfigurationRepository(Context context) {
        super(context, RIDER_CONFIGURATION_PREFS);
        // Stays null until a configuration has been saved at least once, so the getters below
        // handle a missing configuration.
        configuration = getObject(KEY_RIDER_CONFIGURATION, GetRiderConfigurationResponse.class);
    }

    public static synchronized RiderConfigurationRepository getInstance(@NonNull Context context) {
        if (instance == null) {
            // The application context is kept when available, because the instance is held in a
            // static field.
            instance = new RiderConfigurationRepository(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized void save(@NonNull GetRiderConfigurationResponse response) {
        Object oldMenuVersion = ObjectUtils.resolveOrNull(() -> configuration.getMenuMetadata().getVersion());
        Object newMenuVersion = ObjectUtils.resolveOrNull(() -> response.getMenuMetadata().getVersion());
        // Only a change from an existing configuration counts. The first configuration ever saved
        // gives false, and versions 3 then 4 give true. Two missing versions compare equal and
        // give false.
        menuChanged = configuration != null && !Objects.equals(oldMenuVersion, newMenuVersion);
        configuration = response;
        // Memory is updated first; the same response is then written out so that a later process
        // restores it.
        saveObject(KEY_RIDER_CONFIGURATION, response);
    }

    public void onConfigurationReceived() {
        responseReceivedInCurrentSession = true;
        // postValue hands the value to the main thread, so this may be called from any thread. The
        // flag is reset right after, so a repeated call without a new save reports LOADED.
        menuViewState.postValue(menuChanged ? MenuViewState.CHANGED : MenuViewState.LOADED);
        menuChanged = false;
    }

    public void onAllRetriesFailed() {
        menuViewState.postValue(MenuViewState.FAILED);
    }

    /**
     * A new attempt to load the configuration has started (the menu's retry button): the menu
     * waits again.
     */
    public void onLoadingConfiguration() {
        menuViewState.postValue(MenuViewState.LOADING);
    }

    /**
     * Whether the last attempts to load the configuration all failed.
     */
    public boolean isConfigurationFailed() {
        // Reads the value last applied. A FAILED just posted from another thread may not show here
        // until the main thread has handled it.
        return MenuViewState.FAILED.equals(menuViewState.getValue());
    }

    public LiveData<MenuViewState> getMenuViewState() {
        return menuViewState;
    }

    public boolean wasResponseReceivedInCurrentSession() {
        return responseReceivedInCurrentSession;
    }

    @Nullable
    public AppConfiguration getAppConfigurationMap() {
        return configuration != null ? configuration.getAppConfigurationMap() : null;
    }

    @Nullable
    public MenuMetadata getMenuMetadata() {
        return configuration != null ? configuration.getMenuMetadata() : null;
    }

    @Nullable
    public SignUpConfigurations getSignUpConfigurations() {
        return configuration != null ? configuration.getSignUpConfigurations() : null;
    }

    @Nullable
    public PhoneVerificationConfigurations getPhoneVerificationConfigurations() {
        return configuration != null ? configuration.getPhoneVerificationConfigurations() : null;
    }

    @Nullable
    private RiderConfigurationLinks getLinks() {
        // The four link getters call this through resolveOrNull; it returns null when no
        // configuration is stored.
        return configuration != null ? configuration.getLinks() : null;
    }

    @Nullable
    public String getFaqLink() {
        return ObjectUtils.resolveOrNull(() -> getLinks().getFaqLink());
    }

    @Nullable
    public String getPrivacyPolicyLink() {
        return ObjectUtils.resolveOrNull(() -> getLinks().getPrivacyPolicyLink());
    }

    @Nullable
    public String getTermsOfUseLink() {
        return ObjectUtils.resolveOrNull(() -> getLinks().getTermsOfUseLink());
    }

    @Nullable
    public String getSubscriptionTermsOfUseLink() {
        return ObjectUtils.resolveOrNull(() -> getLinks().getSubscriptionTermsOfUseLink());
    }

    /**
     * The timeout settings the configuration gives for one API path; null when it gives none.
     */
    @Nullable
    public ApiConfig getApisConfig(String path) {
        // The path is looked up as given, so it must match the configuration's key exactly.
        Map<String, ApiConfig> apisConfig = ObjectUtils.resolveOrNull(() -> getAppConfigurationMap().getApisConfig());
        return apisConfig != null ? apisConfig.get(path) : null;
    }

    /**
     * Colours and labels for ride display statuses, keyed by status; empty when not configured.
     */
    @NonNull
    public HashMap<String, DisplayStatusConfig> getDisplayStatusMap() {
        Map<String, DisplayStatusConfig> map = ObjectUtils.resolveOrNull(() -> getAppConfigurationMap().getDisplayStatusMap());
        // The result is copied into a new HashMap, so callers can change it without touching the
        // stored configuration's map.
        return map != null ? new HashMap<>(map) : new HashMap<>();
    }

    public boolean isMenuExists() {
        List<MenuItem> menuItems = ObjectUtils.resolveOrNull(() -> getMenuMetadata().getMenuItems());
        // An empty item list counts as no menu, the same as a missing one.
        return menuItems != null && !menuItems.isEmpty();
    }

    private boolean hasMenuItem(NavigationDrawerItem drawerItem) {
        List<MenuItem> menuItems = ObjectUtils.resolveOrNull(() -> getMenuMetadata().getMenuItems());
        if (menuItems == null) {
            return false;
        }
        for (MenuItem menuItem : menuItems) {
            // Each server item type is converted with NavigationDrawerItem.convertType and
            // compared to the requested item. Null items are skipped, and the first match ends the
            // search.
            if (menuItem != null && drawerItem.equals(NavigationDrawerItem.convertType(menuItem.getType()))) {
                return true;
            }
        }
        return false;
    }

    public boolean isInboxEnabled() {
        return hasMenuItem(NavigationDrawerItem.INBOX);
    }

    public boolean isFreeRidesEnabled() {
        return hasMenuItem(NavigationDrawerItem.FREE_RIDES);
    }

    public boolean isReferFriendsEnabled() {
        // Referring friends is on when either the SHARE item or the FREE_RIDES item is in the
        // menu.
        return hasMenuItem(NavigationDrawerItem.SHARE) || hasMenuItem(NavigationDrawerItem.FREE_RIDES);
    }

    public boolean isHelpCenterEnabled() {
        return hasMenuItem(NavigationDrawerItem.HELP_CENTER);
    }

    public boolean isContactUsEnabled() {
        return hasMenuItem(NavigationDrawerItem.CONTACT_US);
    }

    /**
     * Stores the side menu's label of an item as the toolbar title of that item's screen, under
     * the key the screen asks for (for example via.rider.repository.VIAPASS_TOOLBAR_TITLE).
     */
    public void setToolbarTitle(@NonNull MenuItem menuItem, @Nullable NavigationDrawerItem drawerItemType) {
        // Nothing is stored without a drawer type, or with a null or empty label, so an earlier
        // title for that screen stays. For SHARE the key is
        // via.rider.repository.SHARE_TOOLBAR_TITLE.
        if (drawerItemType != null && !TextUtils.isEmpty(menuItem.getLabel())) {
            setString(TOOLBAR_TITLE_KEY_PREFIX + drawerItemType.name() + TOOLBAR_TITLE_KEY_SUFFIX, menuItem.getLabel());
        }
    }

    /**
     * The title stored for a screen key, or null when the side menu gave none.
     */
    @Nullable
    public String getToolbarTitle(@Nullable String screenName) {
        // The screen name is used as the whole preference key, so it must be the full prefixed key
        // that setToolbarTitle wrote.
        return screenName == null ? null : getString(screenName, null);
    }
}
