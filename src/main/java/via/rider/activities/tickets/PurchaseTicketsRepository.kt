/*
 * Wraps a ticket purchase network call in a NetworkBoundResource and returns it as LiveData.
 * fetchPurchaseTickets builds a fresh PurchaseTicketsResource on each call from the caller's
 * credentials, city, client info, payment nonce and ticket counts. When the base class asks for
 * the call, the resource's binder turns those captured values into a PurchaseTicketsRequest.
 * Optional response and error listeners are also forwarded to the request, alongside the LiveData.
 */
package via.rider.activities.tickets

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.request.tickets.PurchaseTicketsRequest
import via.rider.frontend.response.tickets.PurchaseTicketsResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

class PurchaseTicketsRepository {

    fun fetchPurchaseTickets(
        whoAmI: AuthCredentials?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        nonceDetails: NonceDetails?,
        ticketsCountMap: Map<String, Int>,
        responseListener: ResponseListener<PurchaseTicketsResponse>? = null,
        errorListener: ErrorListener? = null,
    ): LiveData<Resource<PurchaseTicketsResponse>> {
        // A new resource on each call means this repository keeps no state between purchases.
        return PurchaseTicketsResource(
            whoAmI,
            cityId,
            clientDetails,
            nonceDetails,
            ticketsCountMap,
            responseListener,
            errorListener
        ).asLiveData()
    }

    class PurchaseTicketsResource(
        private val whoAmI: AuthCredentials?,
        private val cityId: Long?,
        private val clientDetails: ClientInfo?,
        private val nonceDetails: NonceDetails?,
        private val ticketsCountMap: Map<String, Int>,
        private val responseListener: ResponseListener<PurchaseTicketsResponse>? = null,
        private val errorListener: ErrorListener? = null,
    ) : NetworkBoundResource<PurchaseTicketsResponse>() {

        /**
         * Answers false to the base class's cancel-when-inactive query, so this resource does not
         * ask for its purchase to be cancelled when no observer is active.
         */
        override fun getCancelWhenInactive(): Boolean = false

        override fun getNetworkBinder(): NetworkResourceBinder<PurchaseTicketsResponse> {
            return object : NetworkResourceBinder<PurchaseTicketsResponse> {
                /**
                 * Generics are erased, so these casts only widen the type arguments to the
                 * nullable forms that PurchaseTicketsRequest takes and perform no runtime check.
                 */
                @Suppress("UNCHECKED_CAST")
                override fun createCall(): BaseRequest<PurchaseTicketsResponse, *> {
                    return PurchaseTicketsRequest(
                        whoAmI,
                        cityId,
                        clientDetails,
                        nonceDetails,
                        ticketsCountMap as Map<String?, Int?>,
                        responseListener as ResponseListener<PurchaseTicketsResponse?>?,
                        errorListener
                    )
                }
            }
        }
    }
}
