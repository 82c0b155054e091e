/*
 * Requests ride proposals for a RideRequest. The constructor forwards fourteen values into one
 * GetProposalsBody in the same order: credentials, rider id, the ride request, udid, client info,
 * a live-traffic flag, a long-polling flag, a map of multi-request ids and six Boolean options.
 * getCall submits the body through ViaApi.getProposals.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.Map;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.RideRequest;
import via.rider.frontend.request.body.GetProposalsBody;
import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetProposalsRequest extends RiderBaseRequest<ProposalResponse, GetProposalsBody> {

    /**
     * showLiveTraffic is a primitive boolean and always has a value, while isLongPolling and the
     * six option flags are boxed Booleans that can arrive as null. The six trailing flags are
     * adjacent Booleans, so misordering them compiles but changes which options are sent.
     */
    public GetProposalsRequest(AuthCredentials authCredentials,
                               Long riderId,
                               RideRequest rideRequest,
                               Long udid,
                               ClientInfo clientInfo,
                               boolean showLiveTraffic,
                               Boolean isLongPolling,
                               Map<String, ?> multiRequestIds,
                               Boolean proposalCheaperRide,
                               Boolean proposalImmediateRide,
                               Boolean showZoneCosts,
                               Boolean showPrivateTaxis,
                               Boolean showPrescheduledRide,
                               Boolean showPublicTransport,
                               ResponseListener<ProposalResponse> responseListener,
                               ErrorListener errorListener) {

        super(new GetProposalsBody(authCredentials, riderId, rideRequest,
                        udid, clientInfo, showLiveTraffic, isLongPolling, multiRequestIds,
                        proposalCheaperRide, proposalImmediateRide, showZoneCosts,
                        showPrivateTaxis, showPrescheduledRide, showPublicTransport),
                responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<ProposalResponse> getCall() {
        return getViaApi().getProposals(getRequestBody());
    }
}
