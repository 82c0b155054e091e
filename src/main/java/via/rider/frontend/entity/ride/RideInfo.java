/*
 * Holds the full state of one ride as the server describes it. It carries the ids of the rider,
 * driver and van, the passenger count, origin and destination, pickup and dropoff tasks, driver
 * and van details, many display texts, cost figures, a no-show countdown, two flags and an untyped
 * public-transport block. Jackson builds it through the single annotated constructor, and every
 * getter carries the same key, so the object is written back unchanged. No field is derived,
 * defaulted or checked beyond what its type imposes.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.location.UserVisibleLocation;

/**
 * Java serialization needs every nested value to be serializable, including whatever
 * mPublicTransportInfo holds. The LinkedHashMap and ArrayList that Jackson produces for untyped
 * JSON are.
 */
public class RideInfo implements Serializable {
    /**
     * The three ids are boxed, so JSON without "driver_id" gives null here, not 0. Check before
     * unboxing.
     */
    private final Long mRiderId;
    private final Long mDriverId;
    private final Long mVanId;
    /**
     * Primitive, so a missing "passengers" key reads as 0. Nothing ensures the count is at least
     * 1.
     */
    private final int mPassengers;
    /**
     * Origin and destination are UserVisibleLocation values, while pickup and dropoff are RideTask
     * values under separate keys. The class stores both pairs without relating one to the other.
     */
    private final UserVisibleLocation mOrigin;
    private final UserVisibleLocation mDestination;
    private final RideTask mPickup;
    private final RideTask mDropoff;
    private final DriverInfo mDriverInfo;
    private final VanInfo mVanInfo;
    private final DriverState mDriverState;
    /**
     * Each display text is stored as sent and is null when its key is missing. The class holds no
     * fallback wording.
     */
    private final String mHeader;
    private final String mNearStartPointText;
    private final String mNearEndPointText;
    private final String mBookingPickupHeader;
    private final String mBookingEtaHeader;
    private final String mBookingCostHeader;
    /**
     * A boxed Boolean with three states, null when the key is absent. Test it with
     * Boolean.TRUE.equals rather than unboxing.
     */
    private final Boolean mShouldShowBookingConfirmation;
    /**
     * The cost comes twice: as a number under "ride_cost" and as text under "ride_cost_str".
     * Neither is built from the other, so 12.5 may arrive beside any server-formatted string, and
     * either can be null on its own.
     */
    private final Double mRideCost;
    private final String mRideCostAsString;
    /**
     * Boxed like ride_cost and null when absent. It is never compared with ride_cost, so it may be
     * lower, equal or higher.
     */
    private final Double mOriginalPrice;
    private final String mCancelRideButtonText;
    private final String mBoardRideButtonText;
    /**
     * A boxed count of seconds, null when absent; 120 would mean two minutes. The class neither
     * counts down nor checks the sign.
     */
    private final Integer mSecondsToNoShow;
    /**
     * Both display flags are primitive, so a missing key turns the feature off (false) rather than
     * leaving it unknown.
     */
    private final boolean mShowWalkToDestination;
    private final boolean mShowTipping;
    /**
     * Typed Object, so Jackson keeps whatever JSON shape arrives. An object becomes a
     * LinkedHashMap, an array becomes an ArrayList, and scalars become a String, number or
     * Boolean, so callers must check the type before casting.
     */
    private final Object mPublicTransportInfo;

    /**
     * All 27 parameters bind by key, not position. A new field needs a matching key on both its
     * parameter and its getter so that reading and writing agree.
     */
    @JsonCreator
    public RideInfo(@JsonProperty("rider_id") Long riderId,
                    @JsonProperty("driver_id") Long driverId,
                    @JsonProperty("van_id") Long vanId,
                    @JsonProperty("passengers") int passengers,
                    @JsonProperty("origin") UserVisibleLocation origin,
                    @JsonProperty("destination") UserVisibleLocation destination,
                    @JsonProperty("pickup") RideTask pickup,
                    @JsonProperty("dropoff") RideTask dropoff,
                    @JsonProperty("driver_info") DriverInfo driverInfo,
                    @JsonProperty("van_info") VanInfo vanInfo,
                    @JsonProperty("driver_state") DriverState driverState,
                    @JsonProperty("header") String header,
                    @JsonProperty("near_start_point_text") String nearStartPointText,
                    @JsonProperty("near_end_point_text") String nearEndPointText,
                    @JsonProperty("booking_pickup_header") String bookingPickupHeader,
                    @JsonProperty("booking_eta_header") String bookingEtaHeader,
                    @JsonProperty("booking_cost_header") String bookingCostHeader,
                    @JsonProperty("should_show_booking_confirmation") Boolean shouldShowBookingConfirmation,
                    @JsonProperty("ride_cost") Double rideCost,
                    @JsonProperty("ride_cost_str") String rideCostAsString,
                    @JsonProperty("original_price") Double originalPrice,
                    @JsonProperty("cancel_ride_button_text") String cancelRideButtonText,
                    @JsonProperty("board_ride_button_text") String boardRideButtonText,
                    @JsonProperty("seconds_to_no_show") Integer secondsToNoShow,
                    @JsonProperty("show_walk_to_destination") boolean showWalkToDestination,
                    @JsonProperty("show_tipping") boolean showTipping,
                    @JsonProperty("public_transport_info") Object publicTransportInfo) {
        mRiderId = riderId;
        mDriverId = driverId;
        mVanId = vanId;
        mPassengers = passengers;
        mOrigin = origin;
        mDestination = destination;
        mPickup = pickup;
        mDropoff = dropoff;
        mDriverInfo = driverInfo;
        mVanInfo = vanInfo;
        mDriverState = driverState;
        mHeader = header;
        mNearStartPointText = nearStartPointText;
        mNearEndPointText = nearEndPointText;
        mBookingPickupHeader = bookingPickupHeader;
        mBookingEtaHeader = bookingEtaHeader;
        mBookingCostHeader = bookingCostHeader;
        mShouldShowBookingConfirmation = shouldShowBookingConfirmation;
        mRideCost = rideCost;
        mRideCostAsString = rideCostAsString;
        mOriginalPrice = originalPrice;
        mCancelRideButtonText = cancelRideButtonText;
        mBoardRideButtonText = boardRideButtonText;
        mSecondsToNoShow = secondsToNoShow;
        mShowWalkToDestination = showWalkToDestination;
        mShowTipping = showTipping;
        mPublicTransportInfo = publicTransportInfo;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return mRiderId;
    }

    @JsonProperty("driver_id")
    public Long getDriverId() {
        return mDriverId;
    }

    @JsonProperty("van_id")
    public Long getVanId() {
        return mVanId;
    }

    @JsonProperty("passengers")
    public int getPassengers() {
        return mPassengers;
    }

    @JsonProperty("origin")
    public UserVisibleLocation getOrigin() {
        return mOrigin;
    }

    @JsonProperty("destination")
    public UserVisibleLocation getDestination() {
        return mDestination;
    }

    @JsonProperty("pickup")
    public RideTask getPickup() {
        return mPickup;
    }

    @JsonProperty("dropoff")
    public RideTask getDropoff() {
        return mDropoff;
    }

    @JsonProperty("driver_info")
    public DriverInfo getDriverInfo() {
        return mDriverInfo;
    }

    @JsonProperty("van_info")
    public VanInfo getVanInfo() {
        return mVanInfo;
    }

    @JsonProperty("driver_state")
    public DriverState getDriverState() {
        return mDriverState;
    }

    @JsonProperty("header")
    public String getHeader() {
        return mHeader;
    }

    @JsonProperty("near_start_point_text")
    public String getNearStartPointText() {
        return mNearStartPointText;
    }

    @JsonProperty("near_end_point_text")
    public String getNearEndPointText() {
        return mNearEndPointText;
    }

    @JsonProperty("booking_pickup_header")
    public String getBookingPickupHeader() {
        return mBookingPickupHeader;
    }

    @JsonProperty("booking_eta_header")
    public String getBookingEtaHeader() {
        return mBookingEtaHeader;
    }

    @JsonProperty("booking_cost_header")
    public String getBookingCostHeader() {
        return mBookingCostHeader;
    }

    @JsonProperty("should_show_booking_confirmation")
    public Boolean getShouldShowBookingConfirmation() {
        return mShouldShowBookingConfirmation;
    }

    @JsonProperty("ride_cost")
    public Double getRideCost() {
        return mRideCost;
    }

    @JsonProperty("ride_cost_str")
    public String getRideCostAsString() {
        return mRideCostAsString;
    }

    @JsonProperty("original_price")
    public Double getOriginalPrice() {
        return mOriginalPrice;
    }

    @JsonProperty("cancel_ride_button_text")
    public String getCancelRideButtonText() {
        return mCancelRideButtonText;
    }

    @JsonProperty("board_ride_button_text")
    public String getBoardRideButtonText() {
        return mBoardRideButtonText;
    }

    @JsonProperty("seconds_to_no_show")
    public Integer getSecondsToNoShow() {
        return mSecondsToNoShow;
    }

    @JsonProperty("show_walk_to_destination")
    public boolean isShowWalkToDestination() {
        return mShowWalkToDestination;
    }

    @JsonProperty("show_tipping")
    public boolean isShowTipping() {
        return mShowTipping;
    }

    @JsonProperty("public_transport_info")
    public Object getPublicTransportInfo() {
        return mPublicTransportInfo;
    }
}
