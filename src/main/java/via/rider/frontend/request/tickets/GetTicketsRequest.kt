/*
 * Builds the request for a rider's tickets: the auth, city, client and rider arguments become a
 * GetTicketsBody that RiderBaseRequest keeps along with optional listeners.
 */
package via.rider.frontend.request.tickets

import retrofit2.Call

import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.tickets.body.GetTicketsBody
import via.rider.frontend.response.tickets.GetTicketsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Listener parameters default to null and are passed on as given.
 */
class GetTicketsRequest(whoAmI: AuthCredentials?,
                        cityId: Long?,
                        clientDetails: ClientInfo?,
                        riderId: Long?,
                        responseListener: ResponseListener<GetTicketsResponse?>? = null,
                        errorListener: ErrorListener? = null) :
        RiderBaseRequest<GetTicketsResponse, GetTicketsBody>(GetTicketsBody(whoAmI, cityId, clientDetails, riderId), responseListener, errorListener) {

    /**
     * Creates the Retrofit Call for viaApi.getTickets from the inherited requestBody; nothing is
     * sent until it is executed or enqueued.
     */
    override fun getCall(): Call<GetTicketsResponse?> =
        viaApi.getTickets(requestBody)
}
