/*
 * Starts a ticket purchase through PurchaseTicketsRepository and turns the resulting Resource
 * stream into three plain callbacks for the screen. observePurchaseTickets attaches a
 * PurchaseTicketsObserver to the returned LiveData under the given lifecycle owner. The observer
 * reports loading as progress true, then reports progress false followed by either the response or
 * the error.
 */
package via.rider.activities.tickets

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.response.tickets.PurchaseTicketsResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.infra.logging.ViaLogger

class PurchaseTicketsViewModel : ViewModel() {
    private val purchaseTicketsRepository: PurchaseTicketsRepository = PurchaseTicketsRepository()
    private val logger: ViaLogger = ViaLogger.getLogger(PurchaseTicketsViewModel::class.java)

    class PurchaseTicketsObserver(
        private val progressObserver: Observer<Boolean>?,
        private val observer: Observer<PurchaseTicketsResponse>,
        private val errorObserver: Observer<Exception>?
    ) : Observer<Resource<PurchaseTicketsResponse>> {
        // progressObserver and errorObserver are optional, and their events are dropped when they
        // are null; observer always receives the SUCCESS data.
        override fun onChanged(resource: Resource<PurchaseTicketsResponse>) {
            when (resource.status) {
                Status.LOADING -> progressObserver?.onChanged(true)

                Status.SUCCESS -> {
                    progressObserver?.onChanged(false)
                    observer.onChanged(resource.data)
                }

                Status.ERROR -> {
                    progressObserver?.onChanged(false)
                    errorObserver?.onChanged(resource.error)
                }
            }
        }
    }

    fun observePurchaseTickets(
        whoAmI: AuthCredentials?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        nonceDetails: NonceDetails?,
        ticketsCountMap: Map<String, Int>,
        owner: LifecycleOwner,
        progressObserver: Observer<Boolean>?,
        observer: Observer<PurchaseTicketsResponse>,
        errorObserver: Observer<Exception>?,
    ) {
        // No listeners are passed to the repository, so the LiveData is the only route for the
        // result, and each call builds a new purchase resource.
        purchaseTicketsRepository
            .fetchPurchaseTickets(
                whoAmI, cityId, clientDetails, nonceDetails, ticketsCountMap
            )
            .observe(
                owner,
                PurchaseTicketsObserver(progressObserver, observer, errorObserver)
            )
    }
}
