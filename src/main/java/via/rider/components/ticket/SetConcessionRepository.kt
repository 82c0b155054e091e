/*
 * Turns a set-concession request into a LiveData of a Resource by building a SetConcessionResource
 * and returning its asLiveData stream. It keeps no state between calls.
 */
package via.rider.components.ticket

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.infra.frontend.repository.core.Resource

class SetConcessionRepository {
    fun setConcession(
        credentials: AuthCredentials?,
        cityId: Long?,
        clientParameters: ClientInfo?,
        riderId: Long?,
        concessionId: Int,
        setConcession: Boolean,
        inputFields: ArrayList<Map<String, String>>?
    ): LiveData<Resource<SetConcessionResponse>> {
        // clientParameters is stored as the resource's clientDetails, and setConcession carries
        // the enable or disable choice made by the caller.
        return SetConcessionResource(
                credentials,
                cityId,
                clientParameters,
                riderId,
                concessionId,
                setConcession,
                inputFields
        ).asLiveData()
    }
}
