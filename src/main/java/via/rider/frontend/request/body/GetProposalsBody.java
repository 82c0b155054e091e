/*
 * Holds the fields of the get-proposals request: a ride request plus a client timestamp, a device
 * id and a set of flags, on top of the identity and client details kept by AuthClientBody. Jackson
 * builds the object through the annotated constructor and writes it out through the annotated
 * getters, so each JSON key is spelled twice and both spellings must match. All fields are final
 * and set once, and nothing here checks or changes them.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.RideRequest;

public class GetProposalsBody extends AuthClientBody {
    private final Long mClientTs;
    private final RideRequest mRideRequest;
    private final Long mUdid;
    /**
     * This flag is primitive, unlike the others. It is never null, and under Jackson's default
     * settings a body without show_live_traffic reads as false.
     */
    private final boolean mShowLiveTraffic;
    /**
     * The remaining flags are Boolean wrappers, so each can be true, false or null when its key is
     * absent. Callers must handle null before unboxing.
     */
    private final Boolean mLongPolling;
    /**
     * Values use a wildcard type, so the map can hold any JSON value per key. The reference is
     * kept as passed, so later changes to the caller's map show through.
     */
    private final Map<String, ?> mMultiRequestIds;
    private final Boolean mProposalCheaperRide;
    private final Boolean mProposalImmediateRide;
    private final Boolean mShowZoneCosts;
    private final Boolean mShowPrivateTaxis;
    private final Boolean mShowPrescheduledRide;
    private final Boolean mShowPublicTransport;

    /**
     * Jackson calls this constructor by the name on each parameter, since the final fields leave
     * no setters. A key missing from the JSON becomes null for every object parameter.
     */
    @JsonCreator
    public GetProposalsBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                            @JsonProperty("client_ts") Long clientTs,
                            @JsonProperty("ride_request") RideRequest rideRequest,
                            @JsonProperty("udid") Long udid,
                            @JsonProperty("client_details") ClientInfo clientDetails,
                            @JsonProperty("show_live_traffic") boolean showLiveTraffic,
                            @JsonProperty("long_polling") Boolean longPolling,
                            @JsonProperty("multi_request_ids") Map<String, ?> multiRequestIds,
                            @JsonProperty("proposal_cheaper_ride") Boolean proposalCheaperRide,
                            @JsonProperty("proposal_immediate_ride") Boolean proposalImmediateRide,
                            @JsonProperty("show_zone_costs") Boolean showZoneCosts,
                            @JsonProperty("show_private_taxis") Boolean showPrivateTaxis,
                            @JsonProperty("show_prescheduled_ride") Boolean showPrescheduledRide,
                            @JsonProperty("show_public_transport") Boolean showPublicTransport) {
        // This request takes no city id. Null goes to the superclass in that slot, while the
        // identity and client details are passed on.
        super(whosAsking, null, clientDetails);
        mClientTs = clientTs;
        mRideRequest = rideRequest;
        mUdid = udid;
        mShowLiveTraffic = showLiveTraffic;
        mLongPolling = longPolling;
        mMultiRequestIds = multiRequestIds;
        mProposalCheaperRide = proposalCheaperRide;
        mProposalImmediateRide = proposalImmediateRide;
        mShowZoneCosts = showZoneCosts;
        mShowPrivateTaxis = showPrivateTaxis;
        mShowPrescheduledRide = showPrescheduledRide;
        mShowPublicTransport = showPublicTransport;
    }

    @JsonProperty("client_ts")
    public Long getClientTs() {
        return mClientTs;
    }

    @JsonProperty("ride_request")
    public RideRequest getRideRequest() {
        return mRideRequest;
    }

    @JsonProperty("udid")
    public Long getUdid() {
        return mUdid;
    }

    @JsonProperty("show_live_traffic")
    public boolean isShowLiveTraffic() {
        return mShowLiveTraffic;
    }

    @JsonProperty("long_polling")
    public Boolean getLongPolling() {
        return mLongPolling;
    }

    @JsonProperty("multi_request_ids")
    public Map<String, ?> getMultiRequestIds() {
        return mMultiRequestIds;
    }

    @JsonProperty("proposal_cheaper_ride")
    public Boolean getProposalCheaperRide() {
        return mProposalCheaperRide;
    }

    @JsonProperty("proposal_immediate_ride")
    public Boolean getProposalImmediateRide() {
        return mProposalImmediateRide;
    }

    @JsonProperty("show_zone_costs")
    public Boolean getShowZoneCosts() {
        return mShowZoneCosts;
    }

    @JsonProperty("show_private_taxis")
    public Boolean getShowPrivateTaxis() {
        return mShowPrivateTaxis;
    }

    @JsonProperty("show_prescheduled_ride")
    public Boolean getShowPrescheduledRide() {
        return mShowPrescheduledRide;
    }

    @JsonProperty("show_public_transport")
    public Boolean getShowPublicTransport() {
        return mShowPublicTransport;
    }
}
