/*
 * Caches the server's feature-toggle response in a named key-value store provided by the base
 * repository, and answers toggle queries from that store. save copies each field of a
 * FeatureTogglesResponse into its own key. It replaces non-positive counts with defaults and turns
 * flags from absent nested toggle groups into fixed values. It also pushes the trip-state-machine
 * flag into SettingsManager. Each getter reads one key with a fallback default, so reads made
 * before any save return those defaults. A few getters combine a stored value with other state:
 * the current profile's payment method, the frameworks config, or another stored flag.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.ConfigManager;
import via.rider.managers.SettingsManager;
import via.rider.util.ProfileUtils;

public class FeatureToggleRepository extends BaseRepository {

    /**
     * Fallback passenger limit, used when nothing is stored, when the server sends zero or a
     * negative count, and by setDefaultMaxPassengersCount.
     */
    private static final int DEFAULT_MAX_PASSENGERS_COUNT = 4;
    /**
     * Item limit default of 0, which makes isPlusOneTypesItemsEnabled report false until a
     * positive count is saved.
     */
    private static final int DEFAULT_MAX_ITEMS_COUNT = 0;

    /**
     * Name of the store handed to the base class; every other string constant here is a key inside
     * that store.
     */
    private static final String FEATURE_TOGGLE_PREFS = "via.rider.repository.FEATURE_TOGGLE_PREFS";
    private static final String FEATURE_TOGGLE_SKIP_SET_PICKUP = "via.rider.repository.FEATURE_TOGGLE_SKIP_SET_PICKUP";
    private static final String FEATURE_MAX_ALLOWED_PASSENGERS_COUNT = "via.rider.repository.FEATURE_MAX_ALLOWED_PASSENGERS_COUNT";
    private static final String FEATURE_MAX_ALLOWED_ITEMS_COUNT = "via.rider.repository.FEATURE_MAX_ALLOWED_ITEMS_COUNT";
    private static final String FEATURE_MAX_NUM_OF_CC = "via.rider.repository.FEATURE_MAX_NUM_OF_CC";
    private static final String FEATURE_SWAP_NAMES = "via.rider.repository.FEATURE_SWAP_NAMES";
    private static final String FEATURE_PAYMENT_METHODS_AUTORENEW_MAP = "via.rider.repository.FEATURE_PAYMENT_METHODS_AUTORENEW_MAP";
    private static final String FEATURE_PAYMENT_METHODS_AUTOREFILL_MAP = "via.rider.repository.FEATURE_PAYMENT_METHODS_AUTOREFILL_MAP";
    private static final String FEATURE_ALLOW_PRESCHEDULING_RIDES = "via.rider.repository.FEATURE_ALLOW_PRESCHEDULING_RIDES";
    private static final String FEATURE_SHOW_POI_IN_RIDE = "via.rider.repository.FEATURE_SHOW_POI_IN_RIDE";
    private static final String FEATURE_SHOW_POI_OVERLAY = "via.rider.repository.FEATURE_SHOW_POI_OVERLAY";
    private static final String FEATURE_SHOW_DRIVER_INFO_IN_WAIT_FOR_RIDE = "via.rider.repository.FEATURE_SHOW_DRIVER_INFO_IN_WAIT_FOR_RIDE";
    private static final String FEATURE_VERIFY_WITH_3DS = "via.rider.repository.FEATURE_VERIFY_WITH_3DS";
    private static final String FEATURE_PRESCHEDULING_V3 = "via.rider.repository.FEATURE_PRESCHEDULING_V3";
    private static final String FEATURE_BLOCK_ON_DEMAND_BOOKING = "via.rider.repository.FEATURE_BLOCK_ON_DEMAND_BOOKING";

    private static final String FEATURE_ALLOW_KIOSK_BOOKING = "via.rider.repository.FEATURE_ALLOW_KIOSK_BOOKING";
    private static final String FEATURE_ENABLE_TRIP_STATEMACHINE = "via.rider.repository.FEATURE_ENABLE_TRIP_STATEMACHINE";
    private static final String FEATURE_SUPPORT_TRAVEL_REASONS = "via.rider.repository.FEATURE_SUPPORT_TRAVEL_REASONS";
    private static final String FEATURE_SHOW_ADDITIONAL_SUPPORT_OPTIONS = "via.rider.repository.FEATURE_SHOW_ADDITIONAL_SUPPORT_OPTIONS";
    private static final String FEATURE_ENABLE_FORTER_SDK = "via.rider.repository.FEATURE_ENABLE_FORTER_SDK";
    private static final String FEATURE_REMOVE_PRICE_BREAKDOWN = "via.rider.repository.FEATURE_REMOVE_PRICE_BREAKDOWN";
    private static final String FEATURE_CALL_PLUS_ONE_TYPE_ON_LAUNCH = "via.rider.repository.FEATURE_CALL_PLUS_ONE_TYPE_ON_LAUNCH";
    private static final String FEATURE_BLOCK_EDIT_RECURRING_RIDES = "via.rider.repository.FEATURE_BLOCK_EDIT_RECURRING_RIDES";
    private static final String FEATURE_ENABLE_MAP_API = "via.rider.repository.FEATURE_ENABLE_MAP_API";
    private static final String FEATURE_ALLOW_RIDER_TIPPING_OPT_OUT = "via.rider.repository.FEATURE_ALLOW_RIDER_TIPPING_OPT_OUT";
    private static final String FEATURE_ENABLE_PICKUP_AND_DROPOFF_NOTES = "via.rider.repository.FEATURE_ENABLE_PICKUP_AND_DROPOFF_NOTES";
    private static final String FEATURE_ADD_EXTRA_PASSENGERS_IN_BOOKING_FLOW = "via.rider.repository.FEATURE_ADD_EXTRA_PASSENGERS_IN_BOOKING_FLOW";
    private static final String FEATURE_IS_PLUS_ONE_TYPES_AVAILABLE = "via.rider.repository.FEATURE_IS_PLUS_ONE_TYPES_AVAILABLE";
    private static final String FEATURE_PASSENGER_COUNT_CHANGE_ENABLED = "via.rider.repository.FEATURE_PASSENGER_COUNT_CHANGE_ENABLED";

    /**
     * Passes the application context rather than the given one, so the repository keeps no
     * reference to a shorter-lived Context such as an Activity.
     */
    public FeatureToggleRepository(Context context) {
        super(context.getApplicationContext(), FEATURE_TOGGLE_PREFS);
    }

    /**
     * Reads back the map written by save as a raw Map; callers look it up by
     * PaymentMethodType.toString() and cast the value to Boolean.
     */
    private Map getAutoRefillPMMap() {
        return getObject(FEATURE_PAYMENT_METHODS_AUTOREFILL_MAP, Map.class);
    }

    private Map getAutoRenewPMMap() {
        return getObject(FEATURE_PAYMENT_METHODS_AUTORENEW_MAP, Map.class);
    }

    /**
     * Returns false when no auto-refill map was saved or the method's string form is not one of
     * its keys; otherwise returns the stored Boolean for that key.
     */
    private boolean isPMForAutoRefillEnabled(@NonNull PaymentMethodType paymentMethodType) {
        Map map  = getAutoRefillPMMap();
        if (map != null && map.containsKey(paymentMethodType.toString())) {
            return (Boolean) map.get(paymentMethodType.toString());
        }

        return false;
    }

    /**
     * Same lookup as isPMForAutoRefillEnabled, but against the auto-renew map.
     */
    private boolean isPMForAutoRenewEnabled(@NonNull PaymentMethodType paymentMethodType) {
        Map map  = getAutoRenewPMMap();
        if (map != null && map.containsKey(paymentMethodType.toString())) {
            return (Boolean) map.get(paymentMethodType.toString());
        }

        return false;
    }

    private boolean isTripStateMachineEnabled() {
        return getBoolean(FEATURE_ENABLE_TRIP_STATEMACHINE, false);
    }

    public boolean allowKioskBooking() {
        return getBoolean(FEATURE_ALLOW_KIOSK_BOOKING, false);
    }

    public boolean allowPreschedulingRides() {
        return getBoolean(FEATURE_ALLOW_PRESCHEDULING_RIDES, false);
    }

    public int getMaxAllowedItemsCount() {
        return getInt(FEATURE_MAX_ALLOWED_ITEMS_COUNT, DEFAULT_MAX_ITEMS_COUNT);
    }

    public int getMaxAllowedPassengersCount() {
        return getInt(FEATURE_MAX_ALLOWED_PASSENGERS_COUNT, DEFAULT_MAX_PASSENGERS_COUNT);
    }

    /**
     * Falls back to 5 cards when nothing is stored, the same value save substitutes for a
     * non-positive count.
     */
    public int getMaxNumOfCC() {
        return getInt(FEATURE_MAX_NUM_OF_CC, 5);
    }

    /**
     * Needs both stored flags; for example, booking-flow extra passengers on with plus-one types
     * off yields false.
     */
    public boolean isAddExtraPassengerStepAllowed() {
        return isAddExtraPassengersInBookingFlowEnabled() && isPlusOneTypesEnabled();
    }

    public boolean isAddExtraPassengersInBookingFlowEnabled() {
        return getBoolean(FEATURE_ADD_EXTRA_PASSENGERS_IN_BOOKING_FLOW, false);
    }

    /**
     * The profile chain goes through ObjectUtils.resolve, which yields an Optional; when it is
     * empty the result is false without consulting the auto-refill map.
     */
    public boolean isAutoRefillWithDefaultPMEnabled() {
        final Optional<PaymentMethodType> paymentMethodType =
                ObjectUtils.resolve(() -> ProfileUtils.getPaymentDetails(ProfileUtils.getCurrentPersona()).getPaymentMethod());

        return paymentMethodType.isPresent() && isPMForAutoRefillEnabled(paymentMethodType.get());
    }

    public boolean isAutoRefillWithGooglePayEnabled() {
        return isPMForAutoRefillEnabled(PaymentMethodType.GOOGLE_PAY);
    }

    /**
     * Returns false when there are no current payment details; otherwise the current method is
     * looked up in the auto-renew map.
     */
    public boolean isAutoRenewWithDefaultPMEnabled() {
        if (ProfileUtils.getCurrentPaymentDetails() != null) {
            final PaymentMethodType paymentMethodType = ProfileUtils.getCurrentPaymentDetails().getPaymentMethod();
            return isPMForAutoRenewEnabled(paymentMethodType);
        }
        return false;
    }

    public boolean isAutoRenewWithGooglePayEnabled() {
        return isPMForAutoRenewEnabled(PaymentMethodType.GOOGLE_PAY);
    }

    public boolean isBlockEditRecurringRides() {
        return getBoolean(FEATURE_BLOCK_EDIT_RECURRING_RIDES, false);
    }

    public boolean isCallPlusOneTypesOnLaunch() {
        return getBoolean(FEATURE_CALL_PLUS_ONE_TYPE_ON_LAUNCH, false);
    }

    /**
     * Requires both the stored server toggle and a true
     * ConfigManager.FrameworksConfig.hasForter(); either one being false makes this false.
     */
    public boolean isFortedSdkEnabled() {
        return getBoolean(FEATURE_ENABLE_FORTER_SDK, false) && ConfigManager.FrameworksConfig.hasForter();
    }

    public boolean isGoogleProxyEnabled() {
        return getBoolean(FEATURE_ENABLE_MAP_API, false);
    }

    public boolean isPassengerCountChangeEnabled() {
        return getBoolean(FEATURE_PASSENGER_COUNT_CHANGE_ENABLED, false);
    }

    public boolean isPickupAndDropoffNotesEnabled() {
        return getBoolean(FEATURE_ENABLE_PICKUP_AND_DROPOFF_NOTES, false);
    }

    public boolean isPlusOneTypesEnabled() {
        return getBoolean(FEATURE_IS_PLUS_ONE_TYPES_AVAILABLE, false);
    }

    /**
     * Derived from the item limit rather than a stored flag: a saved count of 3 gives true, while
     * the default 0 gives false.
     */
    public boolean isPlusOneTypesItemsEnabled() {
        return getMaxAllowedItemsCount() > 0;
    }

    public boolean isPreschedulingV3Enabled() {
        return getBoolean(FEATURE_PRESCHEDULING_V3, false);
    }

    public boolean isShowPoiDuringRide() {
        return getBoolean(FEATURE_SHOW_POI_IN_RIDE, false);
    }

    public boolean isShowPoiOverlay() {
        return getBoolean(FEATURE_SHOW_POI_OVERLAY, false);
    }

    public boolean isShowTravelReasonPopup() {
        return getBoolean(FEATURE_SUPPORT_TRAVEL_REASONS, false);
    }

    public Boolean isSkipSetPickupEnabled() {
        return getBoolean(FEATURE_TOGGLE_SKIP_SET_PICKUP, false);
    }

    /**
     * Overwrites the cached toggles from one server response. Each count passes a positive check,
     * so a value of 0 or below is stored as its default; for example, a maxAllowedPassengersCount
     * of 0 is saved as 4.
     */
    public void save(@NonNull FeatureTogglesResponse featureTogglesResponse) {
        setBoolean(FEATURE_TOGGLE_SKIP_SET_PICKUP, featureTogglesResponse.skipSetPikup());
        setInt(FEATURE_MAX_ALLOWED_PASSENGERS_COUNT, featureTogglesResponse.getMaxAllowedPassengersCount() > 0 ? featureTogglesResponse.getMaxAllowedPassengersCount() : DEFAULT_MAX_PASSENGERS_COUNT);
        setInt(FEATURE_MAX_ALLOWED_ITEMS_COUNT, featureTogglesResponse.getMaxAllowedItemsCount() > 0 ? featureTogglesResponse.getMaxAllowedItemsCount() : DEFAULT_MAX_ITEMS_COUNT);

        // The card limit and both payment-method maps are written only when the response carries
        // them, so a response without them leaves the previously saved values in place.
        if (featureTogglesResponse.getMaxNumOfCC() != null)
            setInt(FEATURE_MAX_NUM_OF_CC, featureTogglesResponse.getMaxNumOfCC() > 0 ? featureTogglesResponse.getMaxNumOfCC() : 5);
        if (featureTogglesResponse.getPaymentMethodsAutoRenew() != null)
            saveObject(FEATURE_PAYMENT_METHODS_AUTORENEW_MAP, featureTogglesResponse.getPaymentMethodsAutoRenew());
        if (featureTogglesResponse.getPaymentMethodsAutoRefill() != null)
            saveObject(FEATURE_PAYMENT_METHODS_AUTOREFILL_MAP, featureTogglesResponse.getPaymentMethodsAutoRefill());

        setBoolean(FEATURE_ALLOW_PRESCHEDULING_RIDES, featureTogglesResponse.allowPreschedulingRides());
        setBoolean(FEATURE_SHOW_POI_IN_RIDE, featureTogglesResponse.isShowPoiInRide());
        // Flags nested in the trip toggle group are stored as false when that group is null.
        setBoolean(FEATURE_SHOW_POI_OVERLAY, (featureTogglesResponse.getTripFeatureToggle() != null) && featureTogglesResponse.getTripFeatureToggle().isShowInternalPoiOverlayOnRiderMap());
        setBoolean(FEATURE_SHOW_DRIVER_INFO_IN_WAIT_FOR_RIDE, featureTogglesResponse.showDriverInfoInWaitForRide());

        // Kiosk booking and support options are skipped entirely when their group is null, which
        // keeps any earlier value rather than resetting it.
        if (featureTogglesResponse.getFeatureToggles() != null) {
            setBoolean(FEATURE_ALLOW_KIOSK_BOOKING, featureTogglesResponse.getFeatureToggles().allowKioskBooking());
        }

        if (featureTogglesResponse.getSupportFeatureToggles() != null) {
            setBoolean(FEATURE_SHOW_ADDITIONAL_SUPPORT_OPTIONS, featureTogglesResponse.getSupportFeatureToggles().showAdditionalSupportOptions());
        }

        setBoolean(FEATURE_ENABLE_FORTER_SDK, featureTogglesResponse.shouldEnableForterSdk());
        setBoolean(FEATURE_PRESCHEDULING_V3, (featureTogglesResponse.getTripFeatureToggle() != null) && featureTogglesResponse.getTripFeatureToggle().getPreschedulingRidesV3());
        // Unlike its neighbours, this flag is stored as true when the trip toggle group is
        // missing, so on-demand booking is then blocked.
        setBoolean(FEATURE_BLOCK_ON_DEMAND_BOOKING, (featureTogglesResponse.getTripFeatureToggle() == null) || featureTogglesResponse.getTripFeatureToggle().shouldBlockOnDemandBooking());

        setBoolean(FEATURE_SUPPORT_TRAVEL_REASONS, (featureTogglesResponse.getTripFeatureToggle() != null) && (featureTogglesResponse.getTripFeatureToggle().isSupportTravelReasons()));
        setBoolean(FEATURE_CALL_PLUS_ONE_TYPE_ON_LAUNCH, (featureTogglesResponse.getTripFeatureToggle() != null) && (featureTogglesResponse.getTripFeatureToggle().isCallPlusOneTypesOnLaunch()));
        setBoolean(FEATURE_BLOCK_EDIT_RECURRING_RIDES, (featureTogglesResponse.getTripFeatureToggle() != null) && (featureTogglesResponse.getTripFeatureToggle().isBlockEditRecurringRides()));
        setBoolean(FEATURE_ENABLE_MAP_API, (featureTogglesResponse.getTripFeatureToggle() != null) && featureTogglesResponse.getTripFeatureToggle().isGoogleProxyApiEnabled());
        // Taken from the general toggle group, not the trip group, and stored as false when that
        // group is null.
        setBoolean(FEATURE_VERIFY_WITH_3DS, (featureTogglesResponse.getFeatureToggles() != null) && featureTogglesResponse.getFeatureToggles().shouldPerform3ds());

        setBoolean(FEATURE_ALLOW_RIDER_TIPPING_OPT_OUT, featureTogglesResponse.getTripFeatureToggle() != null && featureTogglesResponse.getTripFeatureToggle().shouldAllowRiderTippingOptOut());

        setBoolean(FEATURE_ENABLE_PICKUP_AND_DROPOFF_NOTES, featureTogglesResponse.getTripFeatureToggle() != null && featureTogglesResponse.getTripFeatureToggle().isPickupAndDropoffNotesEnabled());
        setBoolean(FEATURE_ADD_EXTRA_PASSENGERS_IN_BOOKING_FLOW, featureTogglesResponse.getTripFeatureToggle() != null && featureTogglesResponse.getTripFeatureToggle().isAddExtraPassengersInBookingFlowEnabled());

        setBoolean(FEATURE_IS_PLUS_ONE_TYPES_AVAILABLE, featureTogglesResponse.getTripFeatureToggle() != null && featureTogglesResponse.getTripFeatureToggle().isPlusOneTypesEnabled());
        setBoolean(FEATURE_PASSENGER_COUNT_CHANGE_ENABLED, featureTogglesResponse.getTripFeatureToggle() != null && featureTogglesResponse.getTripFeatureToggle().isPassengerCountChangeEnabled());
        setBoolean(FEATURE_REMOVE_PRICE_BREAKDOWN, (featureTogglesResponse.getTripFeatureToggle() != null) && (featureTogglesResponse.getTripFeatureToggle().shouldRemovePriceBreakdown()));

        // Written both to this store and to SettingsManager, so the two copies agree after every
        // save.
        boolean isTripStateMachineEnabled = featureTogglesResponse.getTripFeatureToggle() != null && featureTogglesResponse.getTripFeatureToggle().isTripStateMachineEnabled();
        setBoolean(FEATURE_ENABLE_TRIP_STATEMACHINE, isTripStateMachineEnabled);
        SettingsManager.getInstance(ViaRiderApplication.getInstance()).setTripStateMachineEnabled(isTripStateMachineEnabled);
    }

    /**
     * Resets only the passenger limit to 4 and leaves every other toggle as it was saved.
     */
    public void setDefaultMaxPassengersCount() {
        setInt(FEATURE_MAX_ALLOWED_PASSENGERS_COUNT, DEFAULT_MAX_PASSENGERS_COUNT);
    }

    public boolean shouldAllowRiderTippingOptOut() {
        return getBoolean(FEATURE_ALLOW_RIDER_TIPPING_OPT_OUT, false);
    }

    public boolean shouldBlockOnDemandBooking() {
        // Reads false before any save has run, even though save stores true whenever the response
        // lacks a trip toggle group.
        return getBoolean(FEATURE_BLOCK_ON_DEMAND_BOOKING, false);
    }

    public boolean shouldRemovePriceBreakdown() {
        return getBoolean(FEATURE_REMOVE_PRICE_BREAKDOWN, false);
    }

    public boolean shouldVerifyWith3ds() {
        return getBoolean(FEATURE_VERIFY_WITH_3DS, false);
    }

    public boolean showAdditionalSupportOptions() {
        return getBoolean(FEATURE_SHOW_ADDITIONAL_SUPPORT_OPTIONS, false);
    }

    /**
     * Unlike the other flags, reads true when nothing has been saved.
     */
    public boolean showDriverInfoInWaitForRide() {
        return getBoolean(FEATURE_SHOW_DRIVER_INFO_IN_WAIT_FOR_RIDE, true);
    }
}
