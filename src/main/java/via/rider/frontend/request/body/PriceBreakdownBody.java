/*
 * Holds one proposal id, with the identity, city and client details forwarded to AuthClientBody.
 * Jackson builds the object through the constructor and writes proposal_id through the getter.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class PriceBreakdownBody extends AuthClientBody {
    /**
     * A Long here, while the multileg body types its proposal id as a String.
     */
    private final Long mProposalId;

    @JsonCreator
    public PriceBreakdownBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                              @JsonProperty("city_id") Long cityId,
                              @JsonProperty("client_details") ClientInfo clientDetails,
                              @JsonProperty("proposal_id") Long proposalId) {
        super(whosAsking, cityId, clientDetails);
        mProposalId = proposalId;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return mProposalId;
    }
}
