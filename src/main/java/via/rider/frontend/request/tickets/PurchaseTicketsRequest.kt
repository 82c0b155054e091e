/*
 * Builds the ticket purchase request: payment nonce details and a map of tickets join the auth,
 * city and client fields in a PurchaseTicketsBody held by RiderBaseRequest.
 */
package via.rider.frontend.request.tickets

import retrofit2.Call

import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.tickets.body.PurchaseTicketsBody
import via.rider.frontend.response.tickets.PurchaseTicketsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * tickets is non-null here although the body accepts null, so this path always sends a map,
 * possibly empty; its keys and values may each be null.
 */
class PurchaseTicketsRequest(whoAmI: AuthCredentials?,
                             cityId: Long?,
                             clientDetails: ClientInfo?,
                             nonceDetails: NonceDetails?,
                             tickets: Map<String?, Int?>,
                             responseListener: ResponseListener<PurchaseTicketsResponse?>? = null,
                             errorListener: ErrorListener? = null) :
        RiderBaseRequest<PurchaseTicketsResponse, PurchaseTicketsBody>(PurchaseTicketsBody(whoAmI, cityId,
                clientDetails, nonceDetails, tickets), responseListener, errorListener) {

    /**
     * Wraps the inherited requestBody in viaApi.purchaseTickets and returns that Call unexecuted.
     */
    override fun getCall(): Call<PurchaseTicketsResponse?> =
        viaApi.purchaseTickets(requestBody)
}
