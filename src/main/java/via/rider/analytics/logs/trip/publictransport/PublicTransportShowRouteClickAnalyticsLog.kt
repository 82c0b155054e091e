/*
 * Builds an Other-type click event for showing a public transport route, carrying only a proposal
 * type. When the proposal gives no type, the supplier name is used in its place.
 */
package via.rider.analytics.logs.trip.publictransport

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.entity.ride.RideSupplier

class PublicTransportShowRouteClickAnalyticsLog(proposalContainer: ProposalContainer?) : AnalyticsEvent() {

    override fun getName(): String = "public_transport_show_route_click"

    override fun getType(): String = MParticle.EventType.Other.toString()

    init {
        val proposal = proposalContainer?.proposal
        val rideSupplier = proposalContainer?.rideSupplier
        var proposalType = proposal?.proposalType
        // Only RideSupplier.PUBLIC_TRANSPORT maps to "public_transport". Every other supplier,
        // including a null container, maps to "via".
        val publicTransportSupplierName = when (rideSupplier) {
            RideSupplier.PUBLIC_TRANSPORT -> "public_transport"
            else -> "via"
        }

        // Example: a proposal with an empty type from the PUBLIC_TRANSPORT supplier is sent as
        // "public_transport", and a null container is sent as "via".
        if (proposalType.isNullOrEmpty()) {
            proposalType = publicTransportSupplierName
        }
        parameters.putAll(object : HashMap<String?, String?>() {
            init {
                put("proposal_type", proposalType)
            }
        })
    }

}
