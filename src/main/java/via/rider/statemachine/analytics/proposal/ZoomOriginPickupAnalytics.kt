/*
 * Reports the origin-pickup zoom button click through ProposalZoomAnalytics, choosing the zoom
 * source from the proposal payload and also adding it as zoom_mode. The choice has a set
 * precedence: a shared-taxi response gives "origin", otherwise a selected proposal whose pickup is
 * under 20 meters' walk gives "pickup", and anything else gives "origin-pickup".
 */
package via.rider.statemachine.analytics.proposal

import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginPickupEvent
import via.rider.statemachine.states.proposal.ProposalState
import via.statemachine.State
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickProposalZoomButtonOriginPickupEvent::class])
class ZoomOriginPickupAnalytics : ProposalZoomAnalytics<ClickProposalZoomButtonOriginPickupEvent>() {

    /**
     * A null container, proposal, ride info or pickup yields false; the comparison is strict, so
     * exactly 20 meters is not within 20.
     */
    private fun ProposalContainer?.isWithinPickupWalkingDistance(distance: Int) =
        this?.proposal?.rideInfo?.pickup?.let { it.walkingDistanceInMeters < distance } ?: false

    override fun getZoomSource(previousState: State<*>): String? {
        // Throws if the previous state is not a ProposalState; a null payload makes the zoom
        // source null.
        return (previousState as ProposalState).payload?.let { payload ->
            when {
                payload.proposalResponse?.rideSupplier == RideSupplier.SHARED_TAXI -> "origin"
                payload.selectedProposalContainer.isWithinPickupWalkingDistance(20) -> "pickup"
                else -> "origin-pickup"
            }
        }
    }

    override fun addAnalyticsParams(previousState: State<*>, event: ClickProposalZoomButtonOriginPickupEvent) {
        // Superclass params go first, then zoom_mode repeats the getZoomSource choice: a
        // non-shared-taxi proposal with a 15 m pickup walk gives "pickup", and one with 25 m gives
        // "origin-pickup".
        super.addAnalyticsParams(previousState, event)
        (previousState as ProposalState).payload?.let { payload ->
            this.addParameter("zoom_mode", when {
                payload.proposalResponse?.rideSupplier == RideSupplier.SHARED_TAXI -> "origin"
                payload.selectedProposalContainer.isWithinPickupWalkingDistance(20) -> "pickup"
                else -> "origin-pickup"
            })
        }
    }
}
