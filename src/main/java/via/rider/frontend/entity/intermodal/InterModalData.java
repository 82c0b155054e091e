/*
 * Holds a title, a proposal id, a ride status and leg headers read from JSON. The ride status is
 * the only field that can change after Jackson builds the object.
 */
package via.rider.frontend.entity.intermodal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.ride.RideStatus;

public class InterModalData implements Serializable {
    private final String mTitle;
    private final String mProposalUUID;
    /**
     * Not final, so setRideStatus can replace the status after construction, and every holder of
     * this same instance then sees the new value.
     */
    private RideStatus mRideStatus;
    private final InterModalLegHeaders mLegHeaders;

    @JsonCreator
    public InterModalData(@JsonProperty("title") String title,
                          @JsonProperty("proposal_uuid") String proposalUUID,
                          @JsonProperty("ride_status") RideStatus rideStatus,
                          @JsonProperty("leg_headers") InterModalLegHeaders legHeaders) {
        mTitle = title;
        mProposalUUID = proposalUUID;
        mRideStatus = rideStatus;
        mLegHeaders = legHeaders;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("proposal_uuid")
    public String getProposalUUID() {
        return mProposalUUID;
    }

    @JsonProperty("ride_status")
    public RideStatus getRideStatus() {
        return mRideStatus;
    }

    /**
     * It carries the same key as the getter, so Jackson links both to one "ride_status" property.
     */
    @JsonProperty("ride_status")
    public void setRideStatus(RideStatus rideStatus) {
        mRideStatus = rideStatus;
    }

    @JsonProperty("leg_headers")
    public InterModalLegHeaders getLegHeaders() {
        return mLegHeaders;
    }
}
