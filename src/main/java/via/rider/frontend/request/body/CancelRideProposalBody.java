/*
 * Wraps the id of a ride proposal to cancel, plus caller, city and client details passed to
 * AuthClientBody. Jackson binds parameters by name, so the id sitting second in the constructor
 * has no effect on the JSON order.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class CancelRideProposalBody extends AuthClientBody {
    /**
     * Boxed, so a missing "ride_proposal_id" key yields null here.
     */
    private final Long mRideProposalId;

    @JsonCreator
    public CancelRideProposalBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                  @JsonProperty("ride_proposal_id") Long rideProposalId,
                                  @JsonProperty("city_id") Long cityId,
                                  @JsonProperty("client_details") ClientInfo clientDetails) {
        super(whosAsking, cityId, clientDetails);
        mRideProposalId = rideProposalId;
    }

    @JsonProperty("ride_proposal_id")
    public Long getRideProposalId() {
        return mRideProposalId;
    }
}
