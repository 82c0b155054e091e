package via.rider.components.ticket

import androidx.lifecycle.Observer
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status

/**
 * Spreads each Resource state of a concession update over three observers: progress true while
 * loading and false once it ends either way, the response on success, the error on failure.
 */
class SetConcessionObserverAdapter(
    private val progressObserver: Observer<Boolean>,
    private val observer: Observer<SetConcessionResponse>,
    private val errorObserver: Observer<Exception?>
) : Observer<Resource<SetConcessionResponse>> {
    override fun onChanged(resource: Resource<SetConcessionResponse>) {
        when (resource.status) {
            Status.LOADING -> progressObserver.onChanged(true)

            Status.SUCCESS -> {
                progressObserver.onChanged(false)
                observer.onChanged(resource.data)
            }

            Status.ERROR -> {
                progressObserver.onChanged(false)
                errorObserver.onChanged(resource.error)
            }
        }
    }
}
