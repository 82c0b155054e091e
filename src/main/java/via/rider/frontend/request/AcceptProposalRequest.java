/*
 * Accepts a proposal for a ride: the constructor packs the credentials, ride and proposal ids,
 * supplier, client info, payment nonce details and the pickup and dropoff tokens into one
 * AcceptProposalBody, and getCall later turns that stored body into the acceptProposal API call.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.body.AcceptProposalBody;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * A network request that accepts a ride proposal.
 */
public class AcceptProposalRequest extends RiderBaseRequest<AcceptProposalResponse, AcceptProposalBody> {

    public AcceptProposalRequest(AuthCredentials authCredentials,
                                 Long rideId,
                                 Long proposalId,
                                 RideSupplier supplier,
                                 ClientInfo clientInfo,
                                 NonceDetails nonceDetails,
                                 String pickupToken,
                                 String dropoffToken,
                                 ResponseListener<AcceptProposalResponse> responseListener,
                                 ErrorListener errorListener) {

        // The eight values reach the body in the same order as the constructor parameters, and the
        // two listeners go to the superclass unchanged.
        super(new AcceptProposalBody(authCredentials, rideId, proposalId, supplier, clientInfo, nonceDetails, pickupToken, dropoffToken), responseListener, errorListener);
    }

    /**
     * Builds a Retrofit Call from the body handed to super; a Call sends nothing until it is
     * executed or enqueued.
     */
    @NonNull
    @Override
    protected Call<AcceptProposalResponse> getCall() {
        return getViaApi().acceptProposal(getRequestBody());
    }
}
