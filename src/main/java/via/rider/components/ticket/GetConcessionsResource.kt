/*
 * Describes the concessions lookup as a network-bound resource. It stores the four lookup
 * parameters and gives its base class a binder whose createCall turns them into a
 * GetConcessionsRequest. The base class decides when createCall runs; this class only maps the
 * stored fields onto the request.
 */
package via.rider.components.ticket

import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.concessions.GetConcessionsRequest
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder

internal class GetConcessionsResource(
    private val credentials: AuthCredentials?,
    private val cityId: Long?,
    private val clientDetails: ClientInfo?,
    private val riderId: Long?
) : NetworkBoundResource<GetConcessionsResponse>() {

    override fun getNetworkBinder(): NetworkResourceBinder<GetConcessionsResponse> {
        return object : NetworkResourceBinder<GetConcessionsResponse> {
            override fun createCall(): BaseRequest<GetConcessionsResponse, *> {
                // The nullable fields are passed through unchanged, so any handling of a null
                // value happens inside GetConcessionsRequest.
                return GetConcessionsRequest(credentials, cityId, clientDetails, riderId)
            }
        }
    }
}
