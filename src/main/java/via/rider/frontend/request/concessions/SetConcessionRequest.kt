/*
 * Builds the request that enables or disables one concession, packing all seven body arguments
 * into a SetConcessionBody in the same order and passing it, with optional listeners, to
 * RiderBaseRequest.
 */
package via.rider.frontend.request.concessions

import retrofit2.Call

import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.body.concessions.SetConcessionBody
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * concessionId and enable are required here too; inputFields may be null.
 */
class SetConcessionRequest(whoAmI: AuthCredentials?, cityId: Long?, clientDetails: ClientInfo?, riderId: Long?,
                           concessionId: Int, enable: Boolean, inputFields: ArrayList<Map<String, String>>?,
                           responseListener: ResponseListener<SetConcessionResponse?>? = null, errorListener: ErrorListener? = null) :
        RiderBaseRequest<SetConcessionResponse, SetConcessionBody>(SetConcessionBody(whoAmI, cityId, clientDetails, riderId,
                concessionId, enable, inputFields), responseListener, errorListener) {

    /**
     * Hands the inherited requestBody to viaApi.setConcession and returns the resulting Retrofit
     * Call without running it.
     */
    override fun getCall(): Call<SetConcessionResponse?> =
        viaApi.setConcession(requestBody)
}
