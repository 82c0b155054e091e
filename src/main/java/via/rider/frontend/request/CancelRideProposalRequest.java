/*
 * Wraps a cancel-ride-proposal call. The constructor builds a CancelRideProposalBody from
 * credentials, rider id, proposal id and client info, and getCall submits that body through
 * ViaApi.cancelRideProposal as a Retrofit Call.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.CancelRideProposalBody;
import via.rider.frontend.response.CancelRideProposalResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class CancelRideProposalRequest extends RiderBaseRequest<CancelRideProposalResponse, CancelRideProposalBody> {

    public CancelRideProposalRequest(AuthCredentials authCredentials,
                                     Long riderId,
                                     Long rideProposalId,
                                     ClientInfo clientInfo,
                                     ResponseListener<CancelRideProposalResponse> responseListener,
                                     ErrorListener errorListener) {
        super(new CancelRideProposalBody(authCredentials, riderId, rideProposalId, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<CancelRideProposalResponse> getCall() {
        // The body is fixed at construction and never replaced in this class, so cancelling a
        // different proposal takes a new request object.
        return getViaApi().cancelRideProposal(getRequestBody());
    }
}
