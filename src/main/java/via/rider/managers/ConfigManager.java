/*
 * Reads the bundled config.json into a PlatformConfigurations object and answers feature questions
 * from it through static nested classes grouped by screen or area. Almost every getter goes
 * through getPlatformConfigurations, which parses the file lazily on first use and keeps the
 * result in a static field shared by all nested classes. When no configuration could be loaded,
 * most getters fall back to hard-coded values: fixed booleans for flags, a bundled drawable for
 * icons, and fixed numbers or objects for map settings. Icon getters turn a configured resource
 * name into a resource id at call time. A few checks also read the session, the current city or
 * the rider-configuration repository.
 */
package via.rider.managers;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import hannover.rider.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.configurations.ClusteringZoomConfig;
import via.rider.configurations.Country;
import via.rider.configurations.Frameworks;
import via.rider.configurations.PlatformConfigurations;
import via.rider.configurations.TemplatesConfigs;
import via.rider.frontend.entity.google.Location;
import via.rider.frontend.entity.location.City;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.CityRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.FileReaderUtils;

public class ConfigManager {

    private static final ViaLogger logger = ViaLogger.getLogger(ConfigManager.class);

    /**
     * Cached parse result. It stays null when config.json is missing, empty or fails to parse, and
     * then each call to getPlatformConfigurations tries to read and parse the file again.
     */
    private static PlatformConfigurations configurations;

    //region General Configuration
    public static String getAppName() {
        // Unlike most getters here, there is no explicit null check; the whole getter chain runs
        // inside a supplier handed to resolveOrNull.
        return ObjectUtils.resolveOrNull(() -> getPlatformConfigurations().getAppName());
    }

    /**
     * Lazy entry point for the getters: the first call triggers loadPlatformConfigurations, and
     * later calls return the cached object. The result can still be null, so callers test it
     * before drilling into getFeatures().
     */
    public static PlatformConfigurations getPlatformConfigurations() {
        if (configurations == null) {
            loadPlatformConfigurations();
        }

        return configurations;
    }

    /**
     * Null when no configuration is loaded, otherwise the templates section exactly as parsed.
     */
    public static TemplatesConfigs getTemplatesConfigs() {
        PlatformConfigurations platformConfigurations = getPlatformConfigurations();
        return platformConfigurations != null ? platformConfigurations.getTemplates() : null;
    }

    /**
     * Uses the application instance as context for the file read. TextUtils.isEmpty treats both
     * null and "" as empty, and either leaves the cached field untouched.
     */
    private static void loadPlatformConfigurations() {
        String platformConfigJson = FileReaderUtils.readFile(ViaRiderApplication.getInstance(), "config.json");

        if (!TextUtils.isEmpty(platformConfigJson)) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Unknown keys in the JSON are skipped instead of failing the whole parse, so
                // extra fields in config.json do not leave the configuration unloaded.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                configurations = mapper.readValue(platformConfigJson, PlatformConfigurations.class);
                logger.debug("CHECK_CONFIGS, platforms = " + configurations);
            } catch (IOException e) {
                logger.error("Exception when parsing config file", e);
            }
        }
    }
    //endregion

    //region Pickup Dropoff

    public static class PickupDropoffConfig {
        /**
         * Once a configuration is loaded, the features and set-pickup-dropoff sections are
         * expected to be present, because they are read with no further checks. The result is
         * false when nothing is loaded.
         */
        public static boolean isAllowPaxChangeOutOfPolygon() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();

            if (platformConfigurations != null) {
                return platformConfigurations.getFeatures().getSetPickupDropoff().allowPaxChangeOutOfPolygon();
            }
            return false;
        }

        public static boolean isAutoOpenSearchBarForDo() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();

            if (platformConfigurations != null) {
                return platformConfigurations.getFeatures().getSetPickupDropoff().autoOpenSearchBarForDo();
            }
            return false;
        }

        /**
         * Resolves the configured iconNameOOZ to a drawable id in the app's own package at call
         * time. A null or empty name, which includes the no-configuration case, selects
         * ic_ooz_pin_head. A name with no matching drawable makes getIdentifier return 0, and that
         * 0 is passed back unchanged.
         */
        public static int getOozIconResId() {

            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            String iconNameOOZ = null;

            if (platformConfigurations != null) {
                iconNameOOZ = platformConfigurations.getFeatures().getSetPickupDropoff().getIconNameOOZ();
            }

            // getIdentifier looks the name up as a string at runtime, so the configured value must
            // match a drawable resource name exactly. For example, "my_pin" resolves only if
            // R.drawable.my_pin exists.
            Resources resources = ViaRiderApplication.getInstance().getResources();

            return !TextUtils.isEmpty(iconNameOOZ)
                    ? resources.getIdentifier(iconNameOOZ, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_ooz_pin_head;
        }

        @DrawableRes
        public static int getReassigningIconResId() {

            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            String iconNameReassigning = null;

            if (platformConfigurations != null) {
                iconNameReassigning = platformConfigurations.getFeatures().getSetPickupDropoff().getIconNameReassigning();
            }

            Resources resources = ViaRiderApplication.getInstance().getResources();

            return !TextUtils.isEmpty(iconNameReassigning)
                    ? resources.getIdentifier(iconNameReassigning, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_ertic_marker;
        }

        /**
         * Same lookup with iconNameSetDropoff, falling back to ic_do_pin_head.
         */
        public static int getSetDropoffIconResId() {

            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            String iconNameSetDropoff = null;

            if (platformConfigurations != null) {

                iconNameSetDropoff = platformConfigurations.getFeatures().getSetPickupDropoff().getIconNameSetDropoff();
            }

            Resources resources = ViaRiderApplication.getInstance().getResources();

            return !TextUtils.isEmpty(iconNameSetDropoff)
                    ? resources.getIdentifier(iconNameSetDropoff, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_do_pin_head;
        }

        /**
         * Same lookup with iconNameSetPickup, falling back to ic_pu_pin_head.
         */
        public static int getSetPickupIconResId() {

            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            String iconNameSetPickup = null;

            if (platformConfigurations != null) {
                iconNameSetPickup = platformConfigurations.getFeatures().getSetPickupDropoff().getIconNameSetPickup();
            }

            Resources resources = ViaRiderApplication.getInstance().getResources();

            return !TextUtils.isEmpty(iconNameSetPickup)
                    ? resources.getIdentifier(iconNameSetPickup, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_pu_pin_head;
        }

        /**
         * The supplier reads the address configuration with no explicit null checks, and
         * Boolean.FALSE is passed as resolveOrElse's fallback. The result is cast back to Boolean
         * and unboxed.
         */
        public static boolean isShowPremiseBeforeAddress() {
            return (Boolean) ObjectUtils.resolveOrElse(() -> getPlatformConfigurations().getFeatures().getAddressConfiguration().shouldShowPremiseBeforeAddress(), Boolean.FALSE);
        }

    }

    //endregion

    //region Notification Center

    public static class NotificationCenterConfig {
        /**
         * Drawable for inbox category items, taken from iconNameItemBg and defaulting to
         * ic_inbox_category. It is resolved by name like the pickup and drop-off icons.
         */
        public static int getInboxCategoryIconResId() {

            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            String iconNameItemBg = null;

            if (platformConfigurations != null) {
                iconNameItemBg = platformConfigurations.getFeatures().getNotificationCenter().getIconNameItemBg();
            }

            Resources resources = ViaRiderApplication.getInstance().getResources();

            return !TextUtils.isEmpty(iconNameItemBg)
                    ? resources.getIdentifier(iconNameItemBg, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_inbox_category;
        }

        /**
         * A stored rule of 0 counts as unset. With no configuration, or with a configured value of
         * 0, the result is RelativeLayout.ALIGN_PARENT_BOTTOM; any other value, such as
         * RelativeLayout.ALIGN_PARENT_TOP, is returned as is.
         */
        public static int getItemBgAlignRuleOrDefault() {

            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            int itemBgAlignRule = 0;

            if (platformConfigurations != null) {
                itemBgAlignRule = platformConfigurations.getFeatures().getNotificationCenter().getItemBgAlignRule();
            }
            return itemBgAlignRule == 0 ? RelativeLayout.ALIGN_PARENT_BOTTOM : itemBgAlignRule;
        }

        /**
         * Empty-inbox drawable from iconNameBg, falling back to ic_app_inbox_empty.
         */
        public static int getInboxEmptyIconResId() {

            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            String iconNameBg = null;

            if (platformConfigurations != null) {
                iconNameBg = platformConfigurations.getFeatures().getNotificationCenter().getIconNameBg();
            }

            Resources resources = ViaRiderApplication.getInstance().getResources();

            return !TextUtils.isEmpty(iconNameBg)
                    ? resources.getIdentifier(iconNameBg, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_app_inbox_empty;
        }
    }

    //endregion

    //region About

    public static class AboutConfig {

        /**
         * Candidate extra links for the About section. All three constants share the same title
         * string, so they differ only in where the URL comes from and when they are shown.
         */
        public enum AdditionalLinkType {
            CHICAGO_TNP(R.string.faqs_title),
            FAQ(R.string.faqs_title),
            WASHINGTON_FAQ(R.string.faqs_title);

            private int titleId;

            AdditionalLinkType(int titleId) {
                this.titleId = titleId;
            }

            public int getTitleId() {
                return titleId;
            }

            /**
             * WASHINGTON_FAQ returns a fixed URL. The other two constants read the FAQ link from
             * RiderConfigurationRepository on each call, and shouldShowLink treats an empty result
             * as hidden.
             */
            public String getUrl() {
                switch (this) {
                    case WASHINGTON_FAQ:
                        return "http://support-dc.rideshare.example/";
                    default:
                        return RiderConfigurationRepository.getInstance(ViaRiderApplication.getInstance()).getFaqLink();
                }
            }

            /**
             * Builds a CityRepository on every call to read the current city. WASHINGTON_FAQ is
             * shown only when the city id equals RiderConsts.SpecialIds.FOUR, and Objects.equals
             * lets a null id simply fail that match. The other constants are shown whenever getUrl
             * returns a non-empty string.
             */
            public boolean shouldShowLink() {
                CityRepository cityRepository = new CityRepository(ViaRiderApplication.getInstance());
                City city = cityRepository.getCity();

                switch (this) {
                    case WASHINGTON_FAQ:
                        return Objects.equals(city.getCityId(), RiderConsts.SpecialIds.FOUR);

                    default:
                        return !TextUtils.isEmpty(getUrl());
                }
            }
        }

        /**
         * False when no configuration is loaded.
         */
        public static boolean isShowTopAppLogo() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null ? platformConfigurations.getFeatures().getAbout().showTopAppLogo() : false;
        }

        /**
         * All three conditions must hold, checked left to right: a loaded configuration, the
         * repository's refer-friends switch via ReferFriendsGate, and the About section's toolbar
         * flag. The repository is only consulted when a configuration is loaded.
         */
        public static boolean isShowReferFriendsInToolbar(RiderConfigurationRepository riderConfigurationRepository) {

            PlatformConfigurations platformConfigurations = getPlatformConfigurations();

            return platformConfigurations != null
                    && ReferFriendsGate.isReferFriendsEnabled(riderConfigurationRepository)
                    && platformConfigurations.getFeatures().getAbout().showReferFriendsInToolbar();
        }

        public static boolean isShowAdditionalLink() {

            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null ? platformConfigurations.getFeatures().getAbout().showAdditionalLink() : false;
        }

        /**
         * Picks the first entry of the configured additionalLinkType list whose shouldShowLink is
         * true, keeping the configured order. Example: [WASHINGTON_FAQ, FAQ] in a city whose id is
         * not SpecialIds.FOUR, with a non-empty FAQ link, yields FAQ. Returns null when no
         * configuration is loaded, the list is null or empty, or no entry passes.
         */
        public static AdditionalLinkType getAdditionalLink() {

            PlatformConfigurations platformConfigurations = getPlatformConfigurations();

            if (platformConfigurations != null) {

                List<AdditionalLinkType> additionalLinkType = platformConfigurations.getFeatures().getAbout().getAdditionalLinkType();

                if (additionalLinkType != null && !additionalLinkType.isEmpty()) {
                    List<AdditionalLinkType> filteredList = new ArrayList<>();

                    for (AdditionalLinkType additionalLinkType1 : additionalLinkType) {
                        if (additionalLinkType1.shouldShowLink()) {
                            filteredList.add(additionalLinkType1);
                        }
                    }

                    if (!filteredList.isEmpty()) {
                        return filteredList.get(0);
                    }
                }
            }
            return null;
        }
    }

    /**
     * The support center's e-mail button.
     */
    public static class PlatformEmailConfig {

        /**
         * False (the button shows) when no configuration is loaded.
         */
        public static boolean isHidden() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getAbout().hidePlatformEmail();
        }
    }

    //endregion

    //region Billing
    public static class BillingConfig {

        /**
         * Reads the session's account response instead of the platform configuration. True only
         * when the response and its rider account exist and the balance's billing type is not
         * BillingType.NONE. Because equals is called on NONE, a null billing type also counts as
         * not NONE.
         */
        public static boolean hasNonNoneBillingType() {
            GetAccountResponse accountResponse = ViaRiderApplication.getInstance().getSessionManager().getAccountResponse();
            return accountResponse != null
                    && accountResponse.getRiderAccount() != null
                    && !BillingType.NONE.equals(ViaRiderApplication.getInstance().getSessionManager().getAccountResponse().getRiderAccount().getAccountBalance().getBillingType());
        }
    }
    //endregion

    //region RideCredit

    public static class RideCreditConfig {
        /**
         * The ride-credit flags in this group all answer false when no configuration is loaded.
         */
        public static boolean isSwitchToViaPassEnabled() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getRideCredit().isSwitchToViaPassEnabled();
        }

        public static boolean isShowEmptyRideCreditPlaceholder() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getRideCredit().showEmptyRideCreditOptionsPlaceholder();
        }

        /**
         * Same three-step gate as AboutConfig.isShowReferFriendsInToolbar, but it reads the
         * ride-credit section's toolbar flag instead.
         */
        public static boolean isShowReferFriendsInRideCredit(RiderConfigurationRepository riderConfigurationRepository) {

            PlatformConfigurations platformConfigurations = getPlatformConfigurations();

            return platformConfigurations != null
                    && ReferFriendsGate.isReferFriendsEnabled(riderConfigurationRepository)
                    && platformConfigurations.getFeatures().getRideCredit().showReferFriendsInToolbar();
        }

        public static boolean isShowRideCreditComingSoonText() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getRideCredit().showRideCreditComingSoonText();
        }
    }

    //endregion

    //region ViaPass

    public static class ViaPassConfig {

        /**
         * The defaults in this group differ when no configuration is loaded: switching is off
         * (false), while autorenew below is shown (true).
         */
        public static boolean isSwitchToRideCreditEnabled() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null ? platformConfigurations.getFeatures().getViaPass().isSwitchToRideCreditEnabled() : false;
        }

        public static boolean isShowAutorenew() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null ? platformConfigurations.getFeatures().getViaPass().showAutorenew() : true;
        }
    }

    //endregion

    //region ReferFriend
    public static class ReferFriendsConfig {

        /**
         * Defaults to true, the link text style, when no configuration is loaded.
         */
        public static boolean isTextStyleLink() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null ? platformConfigurations.getFeatures().getReferFriends().isTextStyleLink() : true;
        }

        /**
         * Toolbar icon taken from toolbarIconName, falling back to ic_refer_toolbar_gift. It is
         * resolved by name like the other icons.
         */
        public static int getToolbarIconResId() {

            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            String toolbarIconName = null;

            if (platformConfigurations != null) {
                toolbarIconName = platformConfigurations.getFeatures().getReferFriends().getToolbarIconName();
            }

            Resources resources = ViaRiderApplication.getInstance().getResources();

            return !TextUtils.isEmpty(toolbarIconName)
                    ? resources.getIdentifier(toolbarIconName, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_refer_toolbar_gift;
        }
    }

    //endregion

    //region Proposal Config

    public static class ProposalConfig {

        /**
         * Pickup-details icon from iconNamePickupDetails, or ic_pu_details when the name is null
         * or empty.
         */
        public static int getPickupDetailsIconResId() {

            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            String iconNamePickupDetails = null;

            if (platformConfigurations != null) {
                iconNamePickupDetails = platformConfigurations.getFeatures().getProposal().getIconNamePickupDetails();
            }

            Resources resources = ViaRiderApplication.getInstance().getResources();

            return !TextUtils.isEmpty(iconNamePickupDetails)
                    ? resources.getIdentifier(iconNamePickupDetails, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_pu_details;
        }

        /**
         * Drop-off-details icon from iconNameDropoffDetails, or ic_do_details when the name is
         * null or empty.
         */
        public static int getDropoffDetailsIconResId() {

            PlatformConfigurations platformConfigurations = getPlatformConfigurations();

            String iconNameDropoffDetails = null;

            if (platformConfigurations != null) {
                iconNameDropoffDetails = platformConfigurations.getFeatures().getProposal().getIconNameDropoffDetails();
            }

            Resources resources = ViaRiderApplication.getInstance().getResources();

            return !TextUtils.isEmpty(iconNameDropoffDetails)
                    ? resources.getIdentifier(iconNameDropoffDetails, "drawable", ViaRiderApplication.getInstance().getPackageName())
                    : R.drawable.ic_do_details;
        }
    }

    //endregion

    //region Profile Config

    public static class ProfileConfig {

        /**
         * False when no configuration is loaded.
         */
        public static boolean isShowFooterImage() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null ? platformConfigurations.getFeatures().getProfile().showFooterImage() : false;
        }
    }

    //endregion

    //region KioskMode

    public static class KioskModeConfig {

        /**
         * Also tolerates a missing kiosk-mode section: a null configuration and a null
         * getKioskMode() both give false.
         */
        public static boolean isKioskModeEnabled() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getKioskMode() != null
                    ? platformConfigurations.getFeatures().getKioskMode().isEnabled()
                    : false;
        }
    }

    //endregion

    //region SubServices

    public static class SubServicesConfig {

        /**
         * The captured platformConfigurations may be null. It is read only inside the supplier,
         * and resolveOrElse receives a new empty list as its fallback on every call.
         */
        public static ArrayList<String> getSubServices() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return ObjectUtils.resolveOrElse(
                    () -> platformConfigurations.getFeatures().getSubServices(),
                    new ArrayList<String>());
        }
    }

    //endregion

    //region SignUp

    public static class SignUpConfig {

        /**
         * False when no configuration is loaded.
         */
        public static boolean isAdminSignup() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getSignUp().isAdminSignup();
        }

        /**
         * defaultStateMarketingOptIn is a nullable Boolean. The result is true when no
         * configuration is loaded or the value is null, and otherwise the value itself. The null
         * test comes first, so the last operand is only unboxed when it is non-null.
         */
        public static boolean isDefaultMarketingOptIn() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations == null
                    || platformConfigurations.getFeatures().getSignUp().defaultStateMarketingOptIn() == null
                    || platformConfigurations.getFeatures().getSignUp().defaultStateMarketingOptIn();
        }

        /**
         * Same rule, where null or a missing configuration means true, applied to
         * isMarketingOptOut.
         */
        public static boolean isMarketingOptOut() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations == null
                    || platformConfigurations.getFeatures().getSignUp().isMarketingOptOut() == null
                    || platformConfigurations.getFeatures().getSignUp().isMarketingOptOut();
        }

        /**
         * Unlike the two methods above, a missing configuration gives false here.
         */
        public static boolean shouldShowMarketingOptIn() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();

            return platformConfigurations != null && platformConfigurations.getFeatures().getSignUp().shouldShowMarketingOptIn();
        }
    }

    //endregion

    //region ReferFriends

    public static class ReferFriendsGate {

        /**
         * Single place where the rider-configuration repository's refer-friends switch is read.
         * The toolbar checks in AboutConfig and RideCreditConfig call it only after confirming a
         * configuration is loaded, and the repository passed in must not be null.
         */
        public static boolean isReferFriendsEnabled(RiderConfigurationRepository riderConfigurationRepository) {
            return riderConfigurationRepository.isReferFriendsEnabled();
        }
    }

    //endregion

    public static class FrameworksConfig {

        /**
         * Each check looks for one Frameworks constant in the configured frameworks list. With no
         * configuration, the four checks written as ternaries answer true and the two written with
         * && answer false, so the fallback depends on the framework.
         */
        public static boolean hasLeanplum() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null ? platformConfigurations.getFeatures().getFrameworks().contains(Frameworks.LEANPLUM) : true;
        }

        public static boolean hasForter() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getFrameworks().contains(Frameworks.FORTER);
        }

        public static boolean hasAppsFlyer() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null ? platformConfigurations.getFeatures().getFrameworks().contains(Frameworks.APPSFLYER) : true;
        }

        public static boolean hasLokalise() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null ? platformConfigurations.getFeatures().getFrameworks().contains(Frameworks.LOKALISE) : true;
        }

        public static boolean hasRadar() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getFrameworks().contains(Frameworks.RADAR);
        }

        public static boolean hasFirebaseMpKit() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null ? platformConfigurations.getFeatures().getFrameworks().contains(Frameworks.FIREBASE_MP_KIT) : true;
        }
    }

    public static class LocationManagerConfig {

        /**
         * Starts from a fixed default Country and replaces it with the configured one when a
         * configuration is loaded. Either way, the icon name is then resolved as a mipmap, not a
         * drawable, and stored with setFlagResId. The returned Country therefore carries a
         * resource id, or 0 if no mipmap has that name.
         */
        public static Country getCountry() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            Country country = new Country("United States", "US", "+1", "us_flag");

            if (platformConfigurations != null) {
                country = platformConfigurations.getFeatures().getLocationManager().getCountry();
            }

            country.setFlagResId(
                    ViaRiderApplication.getInstance().getResources().getIdentifier(
                            country.getIconName(),
                            "mipmap",
                            ViaRiderApplication.getInstance().getPackageName()));

            return country;
        }

        /**
         * Returns the configured clustering zoom only when both the configuration and its entry
         * exist. Otherwise defaultClusteringZooming builds a new default on each call.
         */
        public static ClusteringZoomConfig getCustomClusteringZooming() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();

            if (platformConfigurations != null) {
                ClusteringZoomConfig clusteringZoomConfig = platformConfigurations.getFeatures().getLocationManager().getCustomClustringZooming();
                if (clusteringZoomConfig != null) {
                    return clusteringZoomConfig;
                }
            }
            return defaultClusteringZooming();
        }

        /**
         * With a configuration loaded, its default location is returned as is. The fixed
         * coordinate below is used only when nothing is loaded.
         */
        public static Location getDefaultLocation() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();

            if (platformConfigurations != null) {
                return platformConfigurations.getFeatures().getLocationManager().getDefaultLocation();
            }
            return new Location(40.762991, -73.965038);
        }

        /**
         * The configured Integer is unboxed and returned when present; 19 is returned when the
         * configuration or the value is missing.
         */
        public static int getMapZoomLimit() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();

            if (platformConfigurations != null) {
                Integer zoomLimit = platformConfigurations.getFeatures().getLocationManager().getMapZoomLimit();
                if (zoomLimit != null) {
                    return zoomLimit;
                }
            }
            return 19;
        }

        /**
         * 6f when no configuration is loaded, otherwise the configured width.
         */
        public static float getPolygonBorderWidth() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();

            if (platformConfigurations != null) {
                return platformConfigurations.getFeatures().getLocationManager().getPolygonBorderWidth();
            }
            return 6f;
        }

        /**
         * False when no configuration is loaded.
         */
        public static boolean isPolygonBlockerBoundsZoom() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getLocationManager().isPolygonBlockerBoundsZoom();
        }

        /**
         * A new object on every call, so each caller gets its own default instance.
         */
        private static ClusteringZoomConfig defaultClusteringZooming() {
            return new ClusteringZoomConfig(200, 0, 0);
        }
    }
}
