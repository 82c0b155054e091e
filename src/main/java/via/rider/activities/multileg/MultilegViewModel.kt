/*
 * Fetches a multileg proposal through a repository and passes heartbeat responses on to a screen's
 * observers. observeProposal sends the stored ride status filter and a caller-supplied custom
 * status to ProposalRepository. It then watches the result with ProposalObserver, which splits
 * each Resource into progress, data and error callbacks. The filter is the only mutable state, so
 * setRideStatusFilter must run before observeProposal for a fetch to use it. sendHeartBeat goes
 * through the HeartBeatManager singleton and wraps the caller's observer so that only successful
 * responses reach it.
 */
package via.rider.activities.multileg

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.response.HeartBeatResponse
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.infra.logging.ViaLogger
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.managers.HeartBeatManager

class MultilegViewModel : ViewModel() {

    private val proposalRepository: ProposalRepository = ProposalRepository()
    /**
     * Read on each observeProposal call, so changing it later does not affect fetches already
     * started; it is null until set.
     */
    private var rideStatusFilter: String? = null
    val logger: ViaLogger = ViaLogger.getLogger(MultilegViewModel::class.java)

    class ProposalObserver(
        private val progressObserver: Observer<Boolean>?,
        private val observer: Observer<MultilegProposalResponse>,
        private val errorObserver: Observer<Exception>?
    ) : Observer<Resource<MultilegProposalResponse>> {
        // Progress is reported true on LOADING and false before either terminal callback, so a
        // spinner is hidden before data or an error arrives; the data and error observers hear
        // nothing while loading.
        override fun onChanged(resource: Resource<MultilegProposalResponse>) {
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

    fun observeProposal(
        whoAmI: AuthCredentials?, cityId: Long?,
        clientDetails: ClientInfo?,
        owner: LifecycleOwner,
        progressObserver: Observer<Boolean>?,
        observer: Observer<MultilegProposalResponse>,
        errorObserver: Observer<Exception>?,
        customRideStatus: String?
    ) {
        // Each call asks the repository again and attaches a fresh ProposalObserver to the result
        // under the given owner.
        proposalRepository.fetchProposal(
            whoAmI, cityId, clientDetails, rideStatusFilter, customRideStatus
        ).observe(
            owner, ProposalObserver(progressObserver, observer, errorObserver)
        )
    }

    fun sendHeartBeat(
        whoAmI: AuthCredentials?,
        cityId: Long?,
        rideId: Long?,
        context: Context,
        responseObserver: Observer<HeartBeatResponse>
    ) {
        val requestFailureInvestigation = RequestFailureInvestigation(
            MultilegViewModel::class.java, "sendHeartBeat"
        )
        // Failures are only logged, so responseObserver receives nothing when the heartbeat fails.
        HeartBeatManager.getInstance().sendHeartBeat(
            context, whoAmI, true, cityId, null,
            rideId, false, requestFailureInvestigation,
            HeartBeatResponseObserver(responseObserver),
            ErrorListener { e -> logger.error("Failed to get HB response", e) }
        )
    }

    fun setRideStatusFilter(rideStatusFilter: String?) {
        this.rideStatusFilter = rideStatusFilter
    }

    private class HeartBeatResponseObserver(
        private val observer: Observer<HeartBeatResponse>
    ) : ResponseListener<HeartBeatResponse> {
        override fun onResponse(response: HeartBeatResponse) {
            observer.onChanged(response)
        }
    }
}
