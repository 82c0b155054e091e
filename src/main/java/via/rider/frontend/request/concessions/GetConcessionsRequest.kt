/*
 * Builds the concessions lookup request: the auth, city, client and rider arguments become a
 * GetConcessionsBody that is handed, with optional listeners, to RiderBaseRequest, whose inherited
 * viaApi and requestBody getCall uses.
 */
package via.rider.frontend.request.concessions

import retrofit2.Call

import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.body.concessions.GetConcessionsBody
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Both listeners default to null, so callers may leave them out.
 */
class GetConcessionsRequest(whoAmI: AuthCredentials?,
                            cityId: Long?,
                            clientDetails: ClientInfo?,
                            riderId: Long?,
                            responseListener: ResponseListener<GetConcessionsResponse?>? = null,
                            errorListener: ErrorListener? = null) :
        RiderBaseRequest<GetConcessionsResponse, GetConcessionsBody>(GetConcessionsBody(whoAmI, cityId, clientDetails, riderId), responseListener, errorListener) {

    /**
     * Returns a Retrofit Call, which sends nothing until it is executed or enqueued.
     */
    override fun getCall(): Call<GetConcessionsResponse?> =
        viaApi.getConcessions(requestBody)
}
