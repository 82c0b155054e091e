/*
 * Combines a ride's two ids, two separate status values, the ride's details, its proposal, and two
 * messages: one for a no-show and one for feedback after the ride. All are read from JSON as sent.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RideDetails implements Serializable {
    private final Long mRideId;
    /**
     * Kept beside mRideId with no rule that only one of them is set. Either may be null when its
     * key is missing.
     */
    private final Long mPrescheduledRideId;
    private final RideStatus mRideStatus;
    /**
     * Sent under the plain "status" key but typed as the assignment-progress enum, separate from
     * ride_status. Each is matched by constant name and left null when absent.
     */
    private final HeartBeatStatus mStatus;
    private final RideInfo mRideInfo;
    /**
     * The same RideProposal type that ProposalContainer wraps, attached to the ride directly here
     * and null when the key is missing.
     */
    private final RideProposal mProposal;
    private final String mNoShowMessage;
    private final String mEndRideFeedbackMessage;

    /**
     * Every parameter is boxed or an object, so a sparse JSON body builds an instance with nulls
     * rather than failing on primitives.
     */
    @JsonCreator
    public RideDetails(@JsonProperty("ride_id") Long rideId,
                       @JsonProperty("prescheduled_ride_id") Long prescheduledRideId,
                       @JsonProperty("ride_status") RideStatus rideStatus,
                       @JsonProperty("status") HeartBeatStatus status,
                       @JsonProperty("ride_info") RideInfo rideInfo,
                       @JsonProperty("proposal") RideProposal proposal,
                       @JsonProperty("no_show_message") String noShowMessage,
                       @JsonProperty("end_ride_feedback_message") String endRideFeedbackMessage) {
        mRideId = rideId;
        mPrescheduledRideId = prescheduledRideId;
        mRideStatus = rideStatus;
        mStatus = status;
        mRideInfo = rideInfo;
        mProposal = proposal;
        mNoShowMessage = noShowMessage;
        mEndRideFeedbackMessage = endRideFeedbackMessage;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

    @JsonProperty("prescheduled_ride_id")
    public Long getPrescheduledRideId() {
        return mPrescheduledRideId;
    }

    @JsonProperty("ride_status")
    public RideStatus getRideStatus() {
        return mRideStatus;
    }

    @JsonProperty("status")
    public HeartBeatStatus getStatus() {
        return mStatus;
    }

    @JsonProperty("ride_info")
    public RideInfo getRideInfo() {
        return mRideInfo;
    }

    @JsonProperty("proposal")
    public RideProposal getProposal() {
        return mProposal;
    }

    @JsonProperty("no_show_message")
    public String getNoShowMessage() {
        return mNoShowMessage;
    }

    @JsonProperty("end_ride_feedback_message")
    public String getEndRideFeedbackMessage() {
        return mEndRideFeedbackMessage;
    }
}
