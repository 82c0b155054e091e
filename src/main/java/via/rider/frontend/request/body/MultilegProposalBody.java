/*
 * Holds a proposal id and a ride status, both as plain text, alongside the identity, city and
 * client details given to AuthClientBody.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class MultilegProposalBody extends AuthClientBody {
    /**
     * A String here, whereas the price-breakdown body types its proposal id as Long.
     */
    private final String mProposalId;
    /**
     * The status is free text, and nothing here restricts it to a set of known values.
     */
    private final String mRideStatus;

    @JsonCreator
    public MultilegProposalBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                @JsonProperty("city_id") Long cityId,
                                @JsonProperty("client_details") ClientInfo clientDetails,
                                @JsonProperty("proposal_id") String proposalId,
                                @JsonProperty("ride_status") String rideStatus) {
        super(whosAsking, cityId, clientDetails);
        mProposalId = proposalId;
        mRideStatus = rideStatus;
    }

    @JsonProperty("proposal_id")
    public String getProposalId() {
        return mProposalId;
    }

    @JsonProperty("ride_status")
    public String getRideStatus() {
        return mRideStatus;
    }
}
