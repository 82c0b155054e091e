/*
 * Maps the concession lookup parameters to a LiveData of a Resource by building a
 * GetConcessionsResource and returning its asLiveData stream.
 */
package via.rider.components.ticket

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.infra.frontend.repository.core.Resource

class GetConcessionsRepository {
    fun getConcessions(
        credentials: AuthCredentials?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        riderId: Long?
    ): LiveData<Resource<GetConcessionsResponse>> {
        // A new resource object is built per call, so nothing is shared or cached between calls.
        return GetConcessionsResource(
            credentials,
            cityId,
            clientDetails,
            riderId
        ).asLiveData()
    }
}
