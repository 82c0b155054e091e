/*
 * Server answer to accepting a ride proposal, read by Jackson through the annotated constructor.
 * The uuid goes to BaseResponse, and the message, ride details and ride supplier are kept here and
 * exposed by getters under the same JSON names.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.frontend.response.BaseResponse;

public class AcceptProposalResponse extends BaseResponse {
    private final String mAcceptProposalMessage;
    private final RideDetails mRideDetails;
    private final RideSupplier mRideSupplier;

    /**
     * Any of the three may be absent from the JSON; the constructor then stores null, and callers
     * of the getters must allow for that.
     */
    @JsonCreator
    public AcceptProposalResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("accept_proposal_message") String acceptProposalMessage,
                                  @JsonProperty("ride_details") RideDetails rideDetails,
                                  @JsonProperty("ride_supplier") RideSupplier rideSupplier) {
        super(uuid);
        mAcceptProposalMessage = acceptProposalMessage;
        mRideDetails = rideDetails;
        mRideSupplier = rideSupplier;
    }

    @JsonProperty("accept_proposal_message")
    public String getAcceptProposalMessage() {
        return mAcceptProposalMessage;
    }

    @JsonProperty("ride_details")
    public RideDetails getRideDetails() {
        return mRideDetails;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return mRideSupplier;
    }
}
