/*
 * Immutable record of one ride proposal, read from JSON through the annotated constructor and
 * written back under the same snake_case keys. The one exception to immutability is the
 * time-to-expiry value, which can be replaced after parsing. Each value is stored exactly as
 * given, with no checks or derived fields. The ride details sit in a nested RideInfo object.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RideProposal implements Serializable {
    private final Long mProposalId;
    private final String mProposalUUID;
    private final String mProposalType;
    private final Long mPrescheduledRideId;
    private final RideInfo mRideInfo;
    /**
     * Not final, unlike every other field here, so that setTimeToExpiry can replace it. It is
     * boxed, so it is null when the key is absent.
     */
    private Double mTimeToExpiry;
    private final String mRideCategoryLabel;
    /**
     * Primitive, so a missing "is_low_emission" key leaves it false under Jackson's default
     * settings instead of null.
     */
    private final boolean mLowEmission;

    @JsonCreator
    public RideProposal(@JsonProperty("proposal_id") Long proposalId,
                        @JsonProperty("proposal_uuid") String proposalUUID,
                        @JsonProperty("proposal_type") String proposalType,
                        @JsonProperty("prescheduled_ride_id") Long prescheduledRideId,
                        @JsonProperty("ride_info") RideInfo rideInfo,
                        @JsonProperty("time_to_expiry") Double timeToExpiry,
                        @JsonProperty("ride_category_label") String rideCategoryLabel,
                        @JsonProperty("is_low_emission") boolean lowEmission) {
        mProposalId = proposalId;
        mProposalUUID = proposalUUID;
        mProposalType = proposalType;
        mPrescheduledRideId = prescheduledRideId;
        mRideInfo = rideInfo;
        mTimeToExpiry = timeToExpiry;
        mRideCategoryLabel = rideCategoryLabel;
        mLowEmission = lowEmission;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return mProposalId;
    }

    @JsonProperty("proposal_uuid")
    public String getProposalUUID() {
        return mProposalUUID;
    }

    @JsonProperty("proposal_type")
    public String getProposalType() {
        return mProposalType;
    }

    @JsonProperty("prescheduled_ride_id")
    public Long getPrescheduledRideId() {
        return mPrescheduledRideId;
    }

    @JsonProperty("ride_info")
    public RideInfo getRideInfo() {
        return mRideInfo;
    }

    @JsonProperty("time_to_expiry")
    public Double getTimeToExpiry() {
        return mTimeToExpiry;
    }

    /**
     * Shares its key with the constructor parameter, so parsing fills the value through the
     * constructor. This setter only lets later code overwrite it on an existing instance.
     */
    @JsonProperty("time_to_expiry")
    public void setTimeToExpiry(Double timeToExpiry) {
        mTimeToExpiry = timeToExpiry;
    }

    @JsonProperty("ride_category_label")
    public String getRideCategoryLabel() {
        return mRideCategoryLabel;
    }

    @JsonProperty("is_low_emission")
    public boolean isLowEmission() {
        return mLowEmission;
    }
}
