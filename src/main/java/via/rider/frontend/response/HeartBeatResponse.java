/*
 * Holds a heartbeat reply, a snapshot of ride and account state. It covers current and pending
 * ride details, prescheduled rides and their count, app and account commands, pricing, supplier,
 * boarding pass, passenger-count change, trip support, newsfeed config, active persona and
 * inter-modal data. Jackson builds it through the annotated constructor for every key except
 * "announcement", which it sets afterwards through the annotated field. Getters reuse the JSON
 * keys. The class is Serializable, so every non-null field value must also be serializable for
 * Java serialization to succeed.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.ride.PassengerCountChangeInfo;
import via.rider.frontend.entity.ride.PricingBreakdown;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.RiderBoardingPass;
import via.rider.frontend.entity.ride.TaboolaNewsfeedConfig;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.frontend.misc.AppRelatedCommands;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

public class HeartBeatResponse extends BaseResponse implements Serializable{


    /**
     * The element type is Object, so Jackson fills this list with generic values (maps, lists,
     * strings, numbers) rather than typed ride objects. Callers must interpret those values
     * themselves.
     */
    private List<Object> prescheduledRides;
    private RideDetails currentRideDetails;
    private AppRelatedCommands appCommands;
    private RiderAccountRelatedCommands accountCommands;
    /**
     * Final, like the persona id and the inter-modal data. The other fields are non-final, but the
     * constructor assigns them all except the announcement.
     */
    private final PricingBreakdown pricingBreakDown;
    private RideStatus pendingRideStatus;
    private String noAvailableDriverMessage;
    /**
     * A boxed Long, like the feedback ride and persona id, so a missing key stays null instead of
     * becoming 0.
     */
    private Long proposalId;
    private RideSupplier rideSupplier;
    /**
     * Read from the "long_eta_diff_msg" key, under the field name as it stands.
     */
    private String mLongEtaDissMsg;
    /**
     * A boxed Integer, so null means the key was absent, which is distinct from a count of 0.
     */
    private Integer mPrescheduledRidesCount;
    private Long mFeedbackRide;
    private String mRouteIdentifier;
    private RiderBoardingPass boardingPass;
    private PassengerCountChangeInfo passengerCountChangeInfo;
    private TripSupport mTripSupport;
    private TaboolaNewsfeedConfig mTaboolaNewsfeedConfig;
    private final Long mActivePersonaId;

    @Nullable
    private final InterModalData interModalData;

    /**
     * This field is not a constructor parameter. Jackson assigns it after the constructor runs and
     * leaves it null when the key is absent.
     */
    @JsonProperty("announcement")
    private Announcement mAnnouncement;


    /**
     * Twenty JSON keys arrive here. A new field needs a parameter with its key and an assignment,
     * and its getter must carry the identical key so that writing the object matches reading it.
     */
    @JsonCreator
    public HeartBeatResponse(@JsonProperty("uuid") String uuid,
                             @JsonProperty("current_ride_details") RideDetails currentRideDetails,
                             @JsonProperty("prescheduled_rides") List<Object> prescheduledRides,
                             @JsonProperty("app_commands") AppRelatedCommands appCommands,
                             @JsonProperty("account_commands") RiderAccountRelatedCommands accountCommands,
                             @JsonProperty("pricing_breakdown") PricingBreakdown pricingBreakDown,
                             @JsonProperty("pending_ride_status") RideStatus pendingRideStatus,
                             @JsonProperty("no_available_driver_message") String noAvailableDriverMessage,
                             @JsonProperty("proposal_id") Long proposalId,
                             @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                             @JsonProperty("long_eta_diff_msg") String longEtaDissMsg,
                             @JsonProperty("prescheduled_rides_count") Integer prescheduledRidesCount,
                             @JsonProperty("feedback_ride") Long feedbackRide,
                             @JsonProperty("route_identifier") String routeIdentifier,
                             @JsonProperty("boarding_pass") RiderBoardingPass boardingPass,
                             @JsonProperty("passenger_count_change") PassengerCountChangeInfo passengerCountChangeInfo,
                             @JsonProperty("trip_support") TripSupport tripSupport,
                             @JsonProperty("taboola_newsfeed") TaboolaNewsfeedConfig mTaboolaNewsfeedConfig,
                             @JsonProperty("active_persona_id") Long activePersonaId, @Nullable @JsonProperty("inter_modal_data") InterModalData interModalData) {
        // The uuid goes to BaseResponse. The other nineteen values are stored as received, with no
        // checks.
        super(uuid);
        this.prescheduledRides = prescheduledRides;
        this.currentRideDetails = currentRideDetails;
        this.appCommands = appCommands;
        this.accountCommands = accountCommands;
        this.pricingBreakDown = pricingBreakDown;
        this.pendingRideStatus = pendingRideStatus;
        this.noAvailableDriverMessage = noAvailableDriverMessage;
        this.proposalId = proposalId;
        this.rideSupplier = rideSupplier;
        mLongEtaDissMsg = longEtaDissMsg;
        mPrescheduledRidesCount = prescheduledRidesCount;
        mFeedbackRide = feedbackRide;
        mRouteIdentifier = routeIdentifier;
        this.boardingPass = boardingPass;
        this.passengerCountChangeInfo = passengerCountChangeInfo;
        mTripSupport = tripSupport;
        this.mTaboolaNewsfeedConfig = mTaboolaNewsfeedConfig;
        this.mActivePersonaId = activePersonaId;
        this.interModalData = interModalData;
    }

    @JsonProperty("account_commands")
    public RiderAccountRelatedCommands getAccountCommands() {
        return accountCommands;
    }
    /**
     * Null when the reply names no active persona.
     */
    @Nullable
    @JsonProperty("active_persona_id")
    public Long getActivePersonaId() {
        return mActivePersonaId;
    }
    /**
     * Message the server wants shown with this heartbeat; null when it sends none.
     */
    @Nullable
    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return mAnnouncement;
    }
    @JsonProperty("app_commands")
    public AppRelatedCommands getAppCommands() {
        return appCommands;
    }
    @JsonProperty("boarding_pass")
    public RiderBoardingPass getBoardingPass() {
        return boardingPass;
    }
    @Nullable
    @JsonProperty("current_ride_details")
    public RideDetails getCurrentRideDetails() {
        return currentRideDetails;
    }
    @JsonProperty("feedback_ride")
    public Long getFeedbackRide() {
        return mFeedbackRide;
    }

    @Nullable
    @JsonProperty("inter_modal_data")
    public InterModalData getInterModalData() {
        return this.interModalData;
    }
    @JsonProperty("long_eta_diff_msg")
    public String getLongEtaDissMsg() {
        return mLongEtaDissMsg;
    }
    @JsonProperty("no_available_driver_message")
    public String getNoAvailableDriverMessage() {
        return noAvailableDriverMessage;
    }
    @Nullable
    @JsonProperty("passenger_count_change")
    public PassengerCountChangeInfo getPassengerCountChangeInfo() {
        return passengerCountChangeInfo;
    }
    @JsonProperty("pending_ride_status")
    public RideStatus getPendingRideStatus() {
        return pendingRideStatus;
    }
    /**
     * Returns the same list instance the constructor received, so changes made by a caller show in
     * this response.
     */
    @JsonProperty("prescheduled_rides")
    public List<Object> getPrescheduledRides() {
        return prescheduledRides;
    }
    /**
     * Comes from its own key. Nothing in this class relates it to the size of the prescheduled
     * rides list.
     */
    @JsonProperty("prescheduled_rides_count")
    public Integer getPrescheduledRidesCount() {
        return mPrescheduledRidesCount;
    }

    @JsonProperty("pricing_breakdown")
    public PricingBreakdown getPricingBreakDown() {
        return pricingBreakDown;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return proposalId;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    @JsonProperty("route_identifier")
    public String getRouteIdentifier() {
        return mRouteIdentifier;
    }

    @JsonProperty("trip_support")
    public TripSupport getTripSupport() {
        return mTripSupport;
    }

    @JsonProperty("taboola_newsfeed")
    public TaboolaNewsfeedConfig getTaboolaNewsfeedConfig() {
        return mTaboolaNewsfeedConfig;
    }
}
