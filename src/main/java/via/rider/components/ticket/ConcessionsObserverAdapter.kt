package via.rider.components.ticket

import androidx.lifecycle.Observer
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status

/**
 * Spreads each Resource state of a concessions load over three observers: progress true while
 * loading and false once it ends either way, the response on success, the error on failure. A
 * null progress observer just skips that signal.
 */
class ConcessionsObserverAdapter(
    private val progressObserver: Observer<Boolean>?,
    private val observer: Observer<GetConcessionsResponse>,
    private val errorObserver: Observer<Exception?>
) : Observer<Resource<GetConcessionsResponse>> {
    override fun onChanged(resource: Resource<GetConcessionsResponse>) {
        when (resource.status) {
            Status.LOADING -> progressObserver?.onChanged(true)

            Status.SUCCESS -> {
                progressObserver?.onChanged(false)
                observer.onChanged(resource.data)
            }

            Status.ERROR -> {
                progressObserver?.onChanged(false)
                errorObserver.onChanged(resource.error)
            }
        }
    }
}
