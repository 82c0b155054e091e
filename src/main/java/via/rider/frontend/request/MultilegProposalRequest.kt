/*
 * Builds a rider API request that fetches a multi-leg route for a proposal. The constructor packs
 * credentials, city, client info, proposal id and ride status into a MultilegProposalBody for
 * RiderBaseRequest, along with the optional listeners. getCall then passes that stored body to
 * viaApi.getMultilegRoute.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.MultilegProposalBody
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Because rideStatus comes after the defaulted listeners, callers must either pass it by name or
 * give both listeners positionally.
 */
class MultilegProposalRequest(
    whoAmI: AuthCredentials?, cityId: Long?, clientDetails: ClientInfo?,
    proposalId: String?, responseListener: ResponseListener<MultilegProposalResponse>? = null,
    errorListener: ErrorListener? = null, rideStatus: String?
) : RiderBaseRequest<MultilegProposalResponse, MultilegProposalBody>(
    MultilegProposalBody(
        whoAmI, cityId, clientDetails, proposalId, rideStatus
    ), responseListener, errorListener
) {
    /**
     * Only creates the Retrofit Call from the stored body; nothing here executes it.
     */
    override fun getCall(): Call<MultilegProposalResponse> {
        return viaApi.getMultilegRoute(requestBody)
    }
}
