package via.rider.activities.multileg

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.MultilegProposalRequest
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

/**
 * Fetches the legs of a multi-leg proposal.
 */
class ProposalRepository {

    /**
     * The request goes out once the returned LiveData is observed; it posts LOADING, then SUCCESS
     * or ERROR.
     */
    fun fetchProposal(
        whoAmI: AuthCredentials?, cityId: Long?, clientDetails: ClientInfo?,
        proposalId: String?, rideStatus: String?
    ): LiveData<Resource<MultilegProposalResponse>> =
        object : NetworkBoundResource<MultilegProposalResponse>() {
            override fun getNetworkBinder(): NetworkResourceBinder<MultilegProposalResponse> =
                NetworkResourceBinder {
                    MultilegProposalRequest(whoAmI, cityId, clientDetails, proposalId, rideStatus = rideStatus)
                }
        }.asLiveData()
}
