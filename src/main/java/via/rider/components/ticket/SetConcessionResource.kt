/*
 * Describes the enabling or disabling of one concession as a network-bound resource. It holds the
 * rider, city and client context, the concession id, the on/off flag and any optional input
 * fields. Its binder's createCall builds a SetConcessionRequest from exactly those values. The
 * base class decides when that call is made.
 */
package via.rider.components.ticket

import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.concessions.SetConcessionRequest
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder

/**
 * inputFields is a nullable list of string maps, and it is handed to the request as-is.
 */
internal class SetConcessionResource(
    private val credentials: AuthCredentials?,
    private val cityId: Long?,
    private val clientDetails: ClientInfo?,
    private val riderId: Long?,
    private val concessionId: Int,
    private val setConcession: Boolean,
    private val inputFields: ArrayList<Map<String, String>>?) : NetworkBoundResource<SetConcessionResponse>() {

    override fun getNetworkBinder(): NetworkResourceBinder<SetConcessionResponse> {
        return object : NetworkResourceBinder<SetConcessionResponse> {
            override fun createCall(): BaseRequest<SetConcessionResponse, *> {
                // The arguments follow the same order as the constructor parameters.
                return SetConcessionRequest(
                    credentials,
                    cityId,
                    clientDetails,
                    riderId,
                    concessionId,
                    setConcession,
                    inputFields
                )
            }
        }
    }
}
