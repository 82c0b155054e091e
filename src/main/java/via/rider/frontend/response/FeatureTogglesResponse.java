/*
 * Carries the toggles and limits that switch rider features on or off: pickup skipping, passenger
 * and item caps, a card count limit, per-payment-method renew and refill flags, prescheduling,
 * in-ride POI and driver info display, an SDK switch, plus three nested toggle groups. Jackson
 * fills all thirteen fields through the annotated constructor and writes them back through getters
 * carrying the same keys. Several getters lack a get or is prefix, so only their annotations make
 * them serialized properties.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.frontend.entity.featuretoggles.FeatureToggles;
import via.rider.frontend.entity.featuretoggles.SupportFeatureToggles;
import via.rider.frontend.entity.featuretoggles.TripFeatureToggle;
import via.rider.infra.frontend.response.BaseResponse;

public class FeatureTogglesResponse extends BaseResponse {
    /**
     * The boolean and int fields are primitives, so with Jackson's default settings a missing key
     * yields false or 0; a caller cannot tell an absent limit from a zero one.
     */
    private final boolean mSkipSetPickup;
    private final int mMaxAllowedPassengersCount;
    private final int mMaxAllowedItemsCount;
    /**
     * Boxed, unlike the other counts, so an absent "max_num_of_cc" stays null; code that unboxes
     * it must check for null first.
     */
    private final Integer mMaxNumOfCC;
    /**
     * Key-to-flag maps kept as read from JSON: a key not in the map gives null from get, not
     * false, and the whole map is null when its JSON key is missing.
     */
    private final Map<String, Boolean> mPaymentMethodsAutoRenew;
    private final Map<String, Boolean> mPaymentMethodsAutoRefill;
    private final boolean mAllowPreschedulingRides;
    private final boolean mShowPoiInRide;
    private final boolean mShowDriverInfoInWaitForRide;
    private final boolean mEnableForterSdk;
    private final TripFeatureToggle mTripFeatureToggle;
    private final FeatureToggles mFeatureToggles;
    private final SupportFeatureToggles mSupportFeatureToggles;

    @JsonCreator
    public FeatureTogglesResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("skip_set_pickup") boolean skipSetPickup,
                                  @JsonProperty("max_allowed_passengers_count") int maxAllowedPassengersCount,
                                  @JsonProperty("max_allowed_items_count") int maxAllowedItemsCount,
                                  @JsonProperty("max_num_of_cc") Integer maxNumOfCC,
                                  @JsonProperty("payment_methods_autorenew") Map<String, Boolean> paymentMethodsAutoRenew,
                                  @JsonProperty("payment_methods_autorefill") Map<String, Boolean> paymentMethodsAutoRefill,
                                  @JsonProperty("allow_prescheduling_rides") boolean allowPreschedulingRides,
                                  @JsonProperty("show_poi_in_ride") boolean showPoiInRide,
                                  @JsonProperty("show_driver_info_in_wait_for_ride") boolean showDriverInfoInWaitForRide,
                                  @JsonProperty("enable_forter_sdk") boolean enableForterSdk,
                                  @JsonProperty("trip_feature_toggle") TripFeatureToggle tripFeatureToggle,
                                  @JsonProperty("feature_toggles") FeatureToggles featureToggles,
                                  @JsonProperty("support_feature_toggles") SupportFeatureToggles supportFeatureToggles) {
        super(uuid);
        mSkipSetPickup = skipSetPickup;
        mMaxAllowedPassengersCount = maxAllowedPassengersCount;
        mMaxAllowedItemsCount = maxAllowedItemsCount;
        mMaxNumOfCC = maxNumOfCC;
        mPaymentMethodsAutoRenew = paymentMethodsAutoRenew;
        mPaymentMethodsAutoRefill = paymentMethodsAutoRefill;
        mAllowPreschedulingRides = allowPreschedulingRides;
        mShowPoiInRide = showPoiInRide;
        mShowDriverInfoInWaitForRide = showDriverInfoInWaitForRide;
        mEnableForterSdk = enableForterSdk;
        mTripFeatureToggle = tripFeatureToggle;
        mFeatureToggles = featureToggles;
        mSupportFeatureToggles = supportFeatureToggles;
    }

    /**
     * The method name differs from the property; this annotation is what binds it to
     * "skip_set_pickup", since Jackson would not treat a method without a get or is prefix as a
     * getter.
     */
    @JsonProperty("skip_set_pickup")
    public boolean skipSetPikup() {
        return mSkipSetPickup;
    }

    @JsonProperty("max_allowed_passengers_count")
    public int getMaxAllowedPassengersCount() {
        return mMaxAllowedPassengersCount;
    }

    @JsonProperty("max_allowed_items_count")
    public int getMaxAllowedItemsCount() {
        return mMaxAllowedItemsCount;
    }

    @JsonProperty("max_num_of_cc")
    public Integer getMaxNumOfCC() {
        return mMaxNumOfCC;
    }

    @JsonProperty("payment_methods_autorenew")
    public Map<String, Boolean> getPaymentMethodsAutoRenew() {
        return mPaymentMethodsAutoRenew;
    }

    @JsonProperty("payment_methods_autorefill")
    public Map<String, Boolean> getPaymentMethodsAutoRefill() {
        return mPaymentMethodsAutoRefill;
    }

    /**
     * Same binding reason as above; removing the annotation would drop "allow_prescheduling_rides"
     * from serialized output.
     */
    @JsonProperty("allow_prescheduling_rides")
    public boolean allowPreschedulingRides() {
        return mAllowPreschedulingRides;
    }

    @JsonProperty("show_poi_in_ride")
    public boolean isShowPoiInRide() {
        return mShowPoiInRide;
    }

    @JsonProperty("show_driver_info_in_wait_for_ride")
    public boolean showDriverInfoInWaitForRide() {
        return mShowDriverInfoInWaitForRide;
    }

    /**
     * Also unprefixed, so the annotation alone exposes "enable_forter_sdk" when serializing.
     */
    @JsonProperty("enable_forter_sdk")
    public boolean shouldEnableForterSdk() {
        return mEnableForterSdk;
    }

    @JsonProperty("trip_feature_toggle")
    public TripFeatureToggle getTripFeatureToggle() {
        return mTripFeatureToggle;
    }

    @JsonProperty("feature_toggles")
    public FeatureToggles getFeatureToggles() {
        return mFeatureToggles;
    }

    @JsonProperty("support_feature_toggles")
    public SupportFeatureToggles getSupportFeatureToggles() {
        return mSupportFeatureToggles;
    }
}
