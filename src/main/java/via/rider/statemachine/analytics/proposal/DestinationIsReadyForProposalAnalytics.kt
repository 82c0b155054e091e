/*
 * Records the "Request ride" Transaction event for the regular path, when a destination is ready
 * for a proposal. Every parameter is read from the payload of an IdleState previous state, so any
 * other state, or a null payload, adds none. It combines favourite labels, a taxi-only zone check
 * through the polygons repository, the core payload params, a ride supplier and the booking flow
 * params.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.app.provider.AppRepositories
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.statemachine.analytics.BookingFlowAnalytics
import via.rider.statemachine.analytics.CorePayloadAnalytics
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [DestinationIsReadyForProposalEvent::class])
class DestinationIsReadyForProposalAnalytics : EventAnalyticsLog<DestinationIsReadyForProposalEvent>(), CorePayloadAnalytics, BookingFlowAnalytics {

    /**
     * Falls back to "N/A" when no destination favourite is set, so the parameter is always sent
     * with a value.
     */
    private fun IdleStatePayload.getDestinationFavoriteLabel(): String =
        this.destinationFavorite?.name ?: "N/A"

    private fun IdleStatePayload.getOriginFavoriteLabel(): String =
        this.originFavorite?.name ?: "N/A"

    override fun addAnalyticsParams(previousState: State<*>, event: DestinationIsReadyForProposalEvent) {
        // The safe cast gives null for any state that is not IdleState, which skips the whole let
        // block.
        val legacyState = previousState as? IdleState
        legacyState?.payload?.let { payload ->
            this.addParameter("origin_favorite_label", payload.getOriginFavoriteLabel())
            this.addParameter("destination_favorite_label", payload.getDestinationFavoriteLabel())
            // Yields "True" only when the repository exists and the check returns true; a null
            // repository or a false result both give "False".
            this.addParameter("is_taxi_only", if (AppRepositories.getInstance().polygonsRepository?.isLocationInStZoneOnly(payload.originLatLng.googleStyleLatLng) == true) "True" else "False")
            this.addParameter("is_generated_by_deeplink", "False")
            buildCorePayloadParams(payload.corePayload).forEach { this.addParameter(it.key, it.value) }
            // The supplier is fixed to VIA here rather than read from the payload.
            this.addParameter("ride_supplier", RideSupplier.VIA.toString())
            buildParams().forEach { this.addParameter(it.key, it.value) }
        }
    }

    override fun getName(previousState: State<*>, event: DestinationIsReadyForProposalEvent): String = "Request ride"
    override fun getType(): String = MParticle.EventType.Transaction.toString()
}
