/*
 * Holds fourteen trip-related on/off flags, each read from and written back to its own snake_case
 * key. All fields are primitive booleans, so under Jackson's default settings any flag the server
 * leaves out reads as false, never null. The object is immutable once Jackson has built it through
 * the single constructor.
 */
package via.rider.frontend.entity.featuretoggles;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TripFeatureToggle implements Serializable {
    private final boolean mShowInternalPoiOverlayOnRiderMap;
    private final boolean mPreschedulingRidesV3;
    private final boolean mBlockOnDemandBooking;
    private final boolean mSupportTravelReasons;
    private final boolean mCallPlusOneTypesOnLaunch;
    private final boolean mBlockEditRecurringRides;
    private final boolean mGoogleProxyApiEnabled;
    private final boolean mAllowRiderTippingOptOut;
    private final boolean mPickupAndDropoffNotesEnabled;
    private final boolean mAddExtraPassengersInBookingFlowEnabled;
    private final boolean mPlusOneTypesEnabled;
    private final boolean mPassengerCountChangeEnabled;
    private final boolean mRemovePriceBreakdown;
    /**
     * A new flag needs four matching pieces: a field, a constructor parameter with its key, an
     * assignment and an annotated getter; leaving out the getter's annotation changes the key it
     * is written under.
     */
    private final boolean mTripStateMachineEnabled;

    /**
     * Java callers pass fourteen booleans by position, so swapping two compiles and flips the
     * wrong features. Jackson matches by key, so JSON order is free.
     */
    @JsonCreator
    public TripFeatureToggle(@JsonProperty("show_internal_poi_overlay_on_rider_map") boolean showInternalPoiOverlayOnRiderMap,
                             @JsonProperty("prescheduling_rides_v3") boolean preschedulingRidesV3,
                             @JsonProperty("block_on_demand_booking") boolean blockOnDemandBooking,
                             @JsonProperty("support_travel_reasons") boolean supportTravelReasons,
                             @JsonProperty("call_plus_one_types_on_launch") boolean callPlusOneTypesOnLaunch,
                             @JsonProperty("block_edit_recurring_rides") boolean blockEditRecurringRides,
                             @JsonProperty("google_proxy_api_enabled") boolean googleProxyApiEnabled,
                             @JsonProperty("allow_rider_tipping_opt_out") boolean allowRiderTippingOptOut,
                             @JsonProperty("pickup_and_dropoff_notes_enabled") boolean pickupAndDropoffNotesEnabled,
                             @JsonProperty("add_extra_passengers_in_booking_flow_enabled") boolean addExtraPassengersInBookingFlowEnabled,
                             @JsonProperty("plus_one_types_enabled") boolean plusOneTypesEnabled,
                             @JsonProperty("passenger_count_change_enabled") boolean passengerCountChangeEnabled,
                             @JsonProperty("remove_price_breakdown") boolean removePriceBreakdown,
                             @JsonProperty("trip_state_machine_enabled") boolean tripStateMachineEnabled) {
        mShowInternalPoiOverlayOnRiderMap = showInternalPoiOverlayOnRiderMap;
        mPreschedulingRidesV3 = preschedulingRidesV3;
        mBlockOnDemandBooking = blockOnDemandBooking;
        mSupportTravelReasons = supportTravelReasons;
        mCallPlusOneTypesOnLaunch = callPlusOneTypesOnLaunch;
        mBlockEditRecurringRides = blockEditRecurringRides;
        mGoogleProxyApiEnabled = googleProxyApiEnabled;
        mAllowRiderTippingOptOut = allowRiderTippingOptOut;
        mPickupAndDropoffNotesEnabled = pickupAndDropoffNotesEnabled;
        mAddExtraPassengersInBookingFlowEnabled = addExtraPassengersInBookingFlowEnabled;
        mPlusOneTypesEnabled = plusOneTypesEnabled;
        mPassengerCountChangeEnabled = passengerCountChangeEnabled;
        mRemovePriceBreakdown = removePriceBreakdown;
        mTripStateMachineEnabled = tripStateMachineEnabled;
    }

    /**
     * Each getter has an explicit key, so the key written never comes from the method name;
     * without it, isShowInternalPoiOverlayOnRiderMap would be written as
     * showInternalPoiOverlayOnRiderMap.
     */
    @JsonProperty("show_internal_poi_overlay_on_rider_map")
    public boolean isShowInternalPoiOverlayOnRiderMap() {
        return mShowInternalPoiOverlayOnRiderMap;
    }

    /**
     * A get prefix on a boolean is fine here, since the explicit key decides the written name.
     */
    @JsonProperty("prescheduling_rides_v3")
    public boolean getPreschedulingRidesV3() {
        return mPreschedulingRidesV3;
    }

    /**
     * A should prefix is not a getter pattern Jackson knows, so this flag is written out only
     * because of the annotation.
     */
    @JsonProperty("block_on_demand_booking")
    public boolean shouldBlockOnDemandBooking() {
        return mBlockOnDemandBooking;
    }

    @JsonProperty("support_travel_reasons")
    public boolean isSupportTravelReasons() {
        return mSupportTravelReasons;
    }

    @JsonProperty("call_plus_one_types_on_launch")
    public boolean isCallPlusOneTypesOnLaunch() {
        return mCallPlusOneTypesOnLaunch;
    }

    @JsonProperty("block_edit_recurring_rides")
    public boolean isBlockEditRecurringRides() {
        return mBlockEditRecurringRides;
    }

    /**
     * The flag is only stored here; nothing in this class reacts to it.
     */
    @JsonProperty("google_proxy_api_enabled")
    public boolean isGoogleProxyApiEnabled() {
        return mGoogleProxyApiEnabled;
    }

    /**
     * Another should-named getter that reaches the JSON only through its annotation.
     */
    @JsonProperty("allow_rider_tipping_opt_out")
    public boolean shouldAllowRiderTippingOptOut() {
        return mAllowRiderTippingOptOut;
    }

    @JsonProperty("pickup_and_dropoff_notes_enabled")
    public boolean isPickupAndDropoffNotesEnabled() {
        return mPickupAndDropoffNotesEnabled;
    }

    @JsonProperty("add_extra_passengers_in_booking_flow_enabled")
    public boolean isAddExtraPassengersInBookingFlowEnabled() {
        return mAddExtraPassengersInBookingFlowEnabled;
    }

    @JsonProperty("plus_one_types_enabled")
    public boolean isPlusOneTypesEnabled() {
        return mPlusOneTypesEnabled;
    }

    @JsonProperty("passenger_count_change_enabled")
    public boolean isPassengerCountChangeEnabled() {
        return mPassengerCountChangeEnabled;
    }

    /**
     * Written out only because of the annotation, like the other should-named getters.
     */
    @JsonProperty("remove_price_breakdown")
    public boolean shouldRemovePriceBreakdown() {
        return mRemovePriceBreakdown;
    }

    /**
     * The last flag; like the others, false when trip_state_machine_enabled is absent.
     */
    @JsonProperty("trip_state_machine_enabled")
    public boolean isTripStateMachineEnabled() {
        return mTripStateMachineEnabled;
    }
}
