/*
 * Maps the build's bundled configuration JSON onto a tree of objects. Jackson calls each
 * @JsonCreator constructor with the values found under the snake_case keys named on its
 * parameters, building the leaf sections first, then Features, then the root. The getters carry
 * the same keys, so writing an instance back with Jackson produces the keys it was read from. All
 * fields are final and none of these classes has a setter, so once built the tree changes only
 * through the lists Features hands out and through Country's flag id. A missing section reaches
 * its getter as null; only the frameworks list is replaced by an empty one.
 */
package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.google.Location;

/**
 * The build's own settings, read by ConfigManager from the bundled config.json: the app name,
 * the look of the welcome screens (templates) and the features section.
 */
public class PlatformConfigurations implements Serializable {

    /**
     * Taken as given from app_name; null when the key is absent.
     */
    private final String appName;
    /**
     * Null when config.json has no templates key; otherwise TemplatesConfigs applies its own
     * background type default.
     */
    private final TemplatesConfigs templates;
    private final Features features;

    /**
     * Jackson passes null for any object-typed key missing from the JSON, so templates and
     * features may be null and callers check before reading nested settings.
     */
    @JsonCreator
    public PlatformConfigurations(@JsonProperty("app_name") String appName,
                                  @JsonProperty("templates") TemplatesConfigs templates,
                                  @JsonProperty("features") Features features) {
        this.appName = appName;
        this.templates = templates;
        this.features = features;
    }

    /**
     * The getter carries the same key as the creator parameter, so serializing this object yields
     * app_name rather than a name derived from the method.
     */
    @JsonProperty("app_name")
    public String getAppName() {
        return appName;
    }

    @JsonProperty("templates")
    public TemplatesConfigs getTemplates() {
        return templates;
    }

    /**
     * Null when the features key is absent; each section inside it may also be null on its own.
     */
    @JsonProperty("features")
    public Features getFeatures() {
        return features;
    }

    /**
     * The features section of config.json; a missing section reads as null, a missing frameworks list as empty.
     */
    public static class Features implements Serializable {

        /**
         * Each section is its own class, so a config.json can omit a whole section; the matching
         * field is then null, not an object filled with defaults.
         */
        private final About about;
        private final AddressConfiguration addressConfiguration;
        private final KioskMode kioskMode;
        private final LocationManager locationManager;
        private final NotificationCenter notificationCenter;
        private final Profile profile;
        private final Proposal proposal;
        private final ReferFriends referFriends;
        private final RideCredit rideCredit;
        private final SetPickupDropoff setPickupDropoff;
        private final SignUp signUp;
        private final ViaPass viaPass;
        /**
         * Elements come from Frameworks.fromValue, which trims, uppercases and turns an
         * unrecognised name into null, so the list may hold null entries: a config listing " Radar
         * " and "unknown" yields [RADAR, null].
         */
        private final List<Frameworks> frameworks;
        /**
         * Unlike frameworks, no empty default is applied: this stays null when sub_services is
         * absent, and an empty JSON array gives an empty list.
         */
        private final ArrayList<String> subServices;

        /**
         * The pass section is read from the key "pass", not from a key spelled like the field; a
         * config.json using any other key leaves viaPass null.
         */
        @JsonCreator
        public Features(@JsonProperty("about") About about,
                        @JsonProperty("address_configuration") AddressConfiguration addressConfiguration,
                        @JsonProperty("kiosk_mode") KioskMode kioskMode,
                        @JsonProperty("location_manager") LocationManager locationManager,
                        @JsonProperty("notification_center") NotificationCenter notificationCenter,
                        @JsonProperty("profile") Profile profile,
                        @JsonProperty("proposal") Proposal proposal,
                        @JsonProperty("refer_friends") ReferFriends referFriends,
                        @JsonProperty("ride_credit") RideCredit rideCredit,
                        @JsonProperty("set_pickup_dropoff") SetPickupDropoff setPickupDropoff,
                        @JsonProperty("sign_up") SignUp signUp,
                        @JsonProperty("pass") ViaPass viaPass,
                        @JsonProperty("frameworks") List<Frameworks> frameworks,
                        @JsonProperty("sub_services") ArrayList<String> subServices) {
            this.about = about;
            this.addressConfiguration = addressConfiguration;
            this.kioskMode = kioskMode;
            this.locationManager = locationManager;
            this.notificationCenter = notificationCenter;
            this.profile = profile;
            this.proposal = proposal;
            this.referFriends = referFriends;
            this.rideCredit = rideCredit;
            this.setPickupDropoff = setPickupDropoff;
            this.signUp = signUp;
            this.viaPass = viaPass;
            // Replacing a missing list with an empty one lets callers iterate or test membership
            // without a null check; an explicit JSON null for frameworks lands here and is
            // replaced the same way.
            this.frameworks = frameworks != null ? frameworks : new ArrayList<>();
            this.subServices = subServices;
        }

        @JsonProperty("about")
        public About getAbout() {
            return about;
        }

        @JsonProperty("address_configuration")
        public AddressConfiguration getAddressConfiguration() {
            return addressConfiguration;
        }

        @JsonProperty("kiosk_mode")
        public KioskMode getKioskMode() {
            return kioskMode;
        }

        @JsonProperty("location_manager")
        public LocationManager getLocationManager() {
            return locationManager;
        }

        @JsonProperty("notification_center")
        public NotificationCenter getNotificationCenter() {
            return notificationCenter;
        }

        @JsonProperty("profile")
        public Profile getProfile() {
            return profile;
        }

        @JsonProperty("proposal")
        public Proposal getProposal() {
            return proposal;
        }

        @JsonProperty("refer_friends")
        public ReferFriends getReferFriends() {
            return referFriends;
        }

        @JsonProperty("ride_credit")
        public RideCredit getRideCredit() {
            return rideCredit;
        }

        @JsonProperty("set_pickup_dropoff")
        public SetPickupDropoff getSetPickupDropoff() {
            return setPickupDropoff;
        }

        @JsonProperty("sign_up")
        public SignUp getSignUp() {
            return signUp;
        }

        @JsonProperty("pass")
        public ViaPass getViaPass() {
            return viaPass;
        }

        /**
         * Never null; returns the stored list itself, so a caller that adds or removes entries
         * changes what every later reader of this Features sees.
         */
        @JsonProperty("frameworks")
        public List<Frameworks> getFrameworks() {
            return frameworks;
        }

        /**
         * May be null; like getFrameworks it returns the stored list, not a copy.
         */
        @JsonProperty("sub_services")
        public ArrayList<String> getSubServices() {
            return subServices;
        }
    }

    /**
     * Address display settings.
     */
    public static class AddressConfiguration implements Serializable {

        /**
         * A primitive: with Jackson's default settings an absent show_premise_before_address
         * yields false rather than an error.
         */
        private final boolean showPremiseBeforeAddress;

        @JsonCreator
        public AddressConfiguration(@JsonProperty("show_premise_before_address") boolean showPremiseBeforeAddress) {
            this.showPremiseBeforeAddress = showPremiseBeforeAddress;
        }

        @JsonProperty("show_premise_before_address")
        public boolean shouldShowPremiseBeforeAddress() {
            return showPremiseBeforeAddress;
        }
    }

    /**
     * Kiosk mode, where the app runs on a shared device and signs riders out when idle.
     */
    public static class KioskMode implements Serializable {

        /**
         * False when the key is missing under Jackson's default settings, so kiosk mode stays off
         * unless config.json sets enabled to true.
         */
        private final boolean enabled;

        @JsonCreator
        public KioskMode(@JsonProperty("enabled") boolean enabled) {
            this.enabled = enabled;
        }

        @JsonProperty("enabled")
        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Map and location settings.
     */
    public static class LocationManager implements Serializable {

        /**
         * A Country read from config.json carries only icon_name; its flag resource id is not read
         * from JSON and stays 0 until setFlagResId is called. Two countries compare equal by ISO
         * code alone.
         */
        private final Country country;
        /**
         * Null when custom_clustering_zooming is absent, which is distinct from a config whose
         * distance and zoom values are all 0.
         */
        private final ClusteringZoomConfig customClustringZooming;
        private final Location defaultLocation;
        /**
         * Boxed, so an absent map_zoom_limit stays null and can be told apart from an explicit 0.
         */
        private final Integer mapZoomLimit;
        /**
         * Primitive float: an absent polygon_border_width gives 0f under Jackson's default
         * settings.
         */
        private final float polygonBorderWidth;
        private final boolean polygonBlockerBoundsZoom;

        /**
         * Parsing matches the annotated key custom_clustering_zooming, not the parameter or getter
         * name.
         */
        @JsonCreator
        public LocationManager(@JsonProperty("country") Country country,
                               @JsonProperty("custom_clustering_zooming") ClusteringZoomConfig customClustringZooming,
                               @JsonProperty("default_location") Location defaultLocation,
                               @JsonProperty("map_zoom_limit") Integer mapZoomLimit,
                               @JsonProperty("polygon_border_width") float polygonBorderWidth,
                               @JsonProperty("polygon_blocker_bounds_zoom") boolean polygonBlockerBoundsZoom) {
            this.country = country;
            this.customClustringZooming = customClustringZooming;
            this.defaultLocation = defaultLocation;
            this.mapZoomLimit = mapZoomLimit;
            this.polygonBorderWidth = polygonBorderWidth;
            this.polygonBlockerBoundsZoom = polygonBlockerBoundsZoom;
        }

        @JsonProperty("country")
        public Country getCountry() {
            return country;
        }

        @JsonProperty("custom_clustering_zooming")
        public ClusteringZoomConfig getCustomClustringZooming() {
            return customClustringZooming;
        }

        @JsonProperty("default_location")
        public Location getDefaultLocation() {
            return defaultLocation;
        }

        /**
         * Null when not configured; unboxing the result into an int without a check throws
         * NullPointerException.
         */
        @JsonProperty("map_zoom_limit")
        public Integer getMapZoomLimit() {
            return mapZoomLimit;
        }

        @JsonProperty("polygon_border_width")
        public float getPolygonBorderWidth() {
            return polygonBorderWidth;
        }

        @JsonProperty("polygon_blocker_bounds_zoom")
        public boolean isPolygonBlockerBoundsZoom() {
            return polygonBlockerBoundsZoom;
        }
    }

    /**
     * Look of the inbox.
     */
    public static class NotificationCenter implements Serializable {

        /**
         * The icon fields hold names as strings, not resource ids; each is null when its key is
         * absent.
         */
        private final String iconNameBg;
        private final String iconNameItemBg;
        /**
         * Stored as the raw int from item_bg_align_rule; nothing here checks it against a range or
         * a set of allowed values.
         */
        private final int itemBgAlignRule;

        @JsonCreator
        public NotificationCenter(@JsonProperty("icon_name_bg") String iconNameBg,
                                  @JsonProperty("icon_name_item_bg") String iconNameItemBg,
                                  @JsonProperty("item_bg_align_rule") int itemBgAlignRule) {
            this.iconNameBg = iconNameBg;
            this.iconNameItemBg = iconNameItemBg;
            this.itemBgAlignRule = itemBgAlignRule;
        }

        @JsonProperty("icon_name_bg")
        public String getIconNameBg() {
            return iconNameBg;
        }

        @JsonProperty("icon_name_item_bg")
        public String getIconNameItemBg() {
            return iconNameItemBg;
        }

        @JsonProperty("item_bg_align_rule")
        public int getItemBgAlignRule() {
            return itemBgAlignRule;
        }
    }

    /**
     * Profile screen settings.
     */
    public static class Profile implements Serializable {

        /**
         * Reads false when show_footer_image is absent under Jackson's default settings.
         */
        private final boolean showFooterImage;

        @JsonCreator
        public Profile(@JsonProperty("show_footer_image") boolean showFooterImage) {
            this.showFooterImage = showFooterImage;
        }

        @JsonProperty("show_footer_image")
        public boolean showFooterImage() {
            return showFooterImage;
        }
    }

    /**
     * Proposal screen icons.
     */
    public static class Proposal implements Serializable {

        /**
         * Both names are kept exactly as written in config.json and are null when missing.
         */
        private final String iconNamePickupDetails;
        private final String iconNameDropoffDetails;

        @JsonCreator
        public Proposal(@JsonProperty("icon_name_pickup_details") String iconNamePickupDetails,
                        @JsonProperty("icon_name_dropoff_details") String iconNameDropoffDetails) {
            this.iconNamePickupDetails = iconNamePickupDetails;
            this.iconNameDropoffDetails = iconNameDropoffDetails;
        }

        @JsonProperty("icon_name_pickup_details")
        public String getIconNamePickupDetails() {
            return iconNamePickupDetails;
        }

        @JsonProperty("icon_name_dropoff_details")
        public String getIconNameDropoffDetails() {
            return iconNameDropoffDetails;
        }
    }

    /**
     * Refer-a-friend settings.
     */
    public static class ReferFriends implements Serializable {

        /**
         * A nullable name string, passed through unchanged.
         */
        private final String toolbarIconName;
        private final boolean textStyleLink;

        @JsonCreator
        public ReferFriends(@JsonProperty("toolbar_icon_name") String toolbarIconName,
                            @JsonProperty("text_style_link") boolean textStyleLink) {
            this.toolbarIconName = toolbarIconName;
            this.textStyleLink = textStyleLink;
        }

        @JsonProperty("toolbar_icon_name")
        public String getToolbarIconName() {
            return toolbarIconName;
        }

        @JsonProperty("text_style_link")
        public boolean isTextStyleLink() {
            return textStyleLink;
        }
    }

    /**
     * Ride credit screen settings.
     */
    public static class RideCredit implements Serializable {

        /**
         * The JSON key is switch_to_pass_enabled; Jackson matches that key, whatever the field and
         * getter are called.
         */
        private final boolean switchToViaPassEnabled;
        private final boolean showEmptyRideCreditOptionsPlaceholder;
        private final boolean showReferFriendsInToolbar;
        private final boolean showRideCreditComingSoonText;

        /**
         * All four flags are primitives, so a ride_credit section that lists only some of them
         * leaves the rest false under Jackson's default settings.
         */
        @JsonCreator
        public RideCredit(@JsonProperty("switch_to_pass_enabled") boolean switchToViaPassEnabled,
                          @JsonProperty("show_empty_ride_credit_options_placeholder") boolean showEmptyRideCreditOptionsPlaceholder,
                          @JsonProperty("show_refer_friends_in_toolbar") boolean showReferFriendsInToolbar,
                          @JsonProperty("show_ride_credit_coming_soon_text") boolean showRideCreditComingSoonText) {
            this.switchToViaPassEnabled = switchToViaPassEnabled;
            this.showEmptyRideCreditOptionsPlaceholder = showEmptyRideCreditOptionsPlaceholder;
            this.showReferFriendsInToolbar = showReferFriendsInToolbar;
            this.showRideCreditComingSoonText = showRideCreditComingSoonText;
        }

        @JsonProperty("switch_to_pass_enabled")
        public boolean isSwitchToViaPassEnabled() {
            return switchToViaPassEnabled;
        }

        @JsonProperty("show_empty_ride_credit_options_placeholder")
        public boolean showEmptyRideCreditOptionsPlaceholder() {
            return showEmptyRideCreditOptionsPlaceholder;
        }

        @JsonProperty("show_refer_friends_in_toolbar")
        public boolean showReferFriendsInToolbar() {
            return showReferFriendsInToolbar;
        }

        @JsonProperty("show_ride_credit_coming_soon_text")
        public boolean showRideCreditComingSoonText() {
            return showRideCreditComingSoonText;
        }
    }

    /**
     * Pickup and dropoff setting on the map.
     */
    public static class SetPickupDropoff implements Serializable {

        /**
         * The primitive flags read false when absent; the icon names below are nullable strings.
         */
        private final boolean allowPaxChangeOutOfPolygon;
        private final boolean autoOpenSearchBarForDo;
        /**
         * Each icon name is an independent string; setting one key does not fill in the others.
         */
        private final String iconNameOOZ;
        private final String iconNameReassigning;
        private final String iconNameSetDropoff;
        private final String iconNameSetPickup;

        @JsonCreator
        public SetPickupDropoff(@JsonProperty("allow_pax_change_out_of_polygon") boolean allowPaxChangeOutOfPolygon,
                                @JsonProperty("auto_open_search_bar_for_do") boolean autoOpenSearchBarForDo,
                                @JsonProperty("icon_name_ooz") String iconNameOOZ,
                                @JsonProperty("icon_name_reassigning") String iconNameReassigning,
                                @JsonProperty("icon_name_set_dropoff") String iconNameSetDropoff,
                                @JsonProperty("icon_name_set_pickup") String iconNameSetPickup) {
            this.allowPaxChangeOutOfPolygon = allowPaxChangeOutOfPolygon;
            this.autoOpenSearchBarForDo = autoOpenSearchBarForDo;
            this.iconNameOOZ = iconNameOOZ;
            this.iconNameReassigning = iconNameReassigning;
            this.iconNameSetDropoff = iconNameSetDropoff;
            this.iconNameSetPickup = iconNameSetPickup;
        }

        @JsonProperty("allow_pax_change_out_of_polygon")
        public boolean allowPaxChangeOutOfPolygon() {
            return allowPaxChangeOutOfPolygon;
        }

        @JsonProperty("auto_open_search_bar_for_do")
        public boolean autoOpenSearchBarForDo() {
            return autoOpenSearchBarForDo;
        }

        @JsonProperty("icon_name_ooz")
        public String getIconNameOOZ() {
            return iconNameOOZ;
        }

        @JsonProperty("icon_name_reassigning")
        public String getIconNameReassigning() {
            return iconNameReassigning;
        }

        @JsonProperty("icon_name_set_dropoff")
        public String getIconNameSetDropoff() {
            return iconNameSetDropoff;
        }

        @JsonProperty("icon_name_set_pickup")
        public String getIconNameSetPickup() {
            return iconNameSetPickup;
        }
    }

    /**
     * Sign-up settings; the marketing flags may be absent (null).
     */
    public static class SignUp implements Serializable {

        /**
         * adminSignup and showMarketingOptIn are primitives and read false when absent, while the
         * two marketing fields below are boxed.
         */
        private final boolean adminSignup;
        /**
         * Boxed so three states survive parsing: true, false, or null when
         * default_state_marketing_opt_in is absent.
         */
        private final Boolean defaultStateMarketingOptIn;
        private final Boolean marketingOptOut;
        private final boolean showMarketingOptIn;

        @JsonCreator
        public SignUp(@JsonProperty("admin_signup") boolean adminSignup,
                      @JsonProperty("default_state_marketing_opt_in") Boolean defaultStateMarketingOptIn,
                      @JsonProperty("marketing_opt_out") Boolean marketingOptOut,
                      @JsonProperty("show_marketing_opt_in") boolean showMarketingOptIn) {
            this.adminSignup = adminSignup;
            this.defaultStateMarketingOptIn = defaultStateMarketingOptIn;
            this.marketingOptOut = marketingOptOut;
            this.showMarketingOptIn = showMarketingOptIn;
        }

        @JsonProperty("admin_signup")
        public boolean isAdminSignup() {
            return adminSignup;
        }

        /**
         * Returns the Boolean as stored; a caller writing if (signUp.defaultStateMarketingOptIn())
         * unboxes it and throws NullPointerException when the key was absent.
         */
        @JsonProperty("default_state_marketing_opt_in")
        public Boolean defaultStateMarketingOptIn() {
            return defaultStateMarketingOptIn;
        }

        /**
         * Same three-state Boolean as above; Boolean.TRUE.equals(isMarketingOptOut()) reads an
         * absent value as false without unboxing.
         */
        @JsonProperty("marketing_opt_out")
        public Boolean isMarketingOptOut() {
            return marketingOptOut;
        }

        @JsonProperty("show_marketing_opt_in")
        public boolean shouldShowMarketingOptIn() {
            return showMarketingOptIn;
        }
    }

    /**
     * Pass screen settings.
     */
    public static class ViaPass implements Serializable {

        /**
         * Separate key from RideCredit's switch_to_pass_enabled; nothing here keeps the two
         * switches consistent.
         */
        private final boolean switchToRideCreditEnabled;
        private final boolean showAutorenew;

        /**
         * With Jackson's default settings an empty pass object {} yields both flags false.
         */
        @JsonCreator
        public ViaPass(@JsonProperty("switch_to_ride_credit_enabled") boolean switchToRideCreditEnabled,
                       @JsonProperty("show_autorenew") boolean showAutorenew) {
            this.switchToRideCreditEnabled = switchToRideCreditEnabled;
            this.showAutorenew = showAutorenew;
        }

        @JsonProperty("switch_to_ride_credit_enabled")
        public boolean isSwitchToRideCreditEnabled() {
            return switchToRideCreditEnabled;
        }

        @JsonProperty("show_autorenew")
        public boolean showAutorenew() {
            return showAutorenew;
        }
    }
}
