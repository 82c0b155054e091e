/*
 * Builds an Other-type impression event for a public transport route. It records the leg count,
 * the leg types and the proposal identifiers. Prescheduling properties are then added into the
 * same map before it is copied into parameters.
 */
package via.rider.analytics.logs.trip.publictransport

import com.mparticle.MParticle
import via.rider.analytics.helpers.ProfileAnalyticsMapper
import via.rider.tracking.AnalyticsEvent

class PublicTransportRouteImpressionAnalyticsLog(legsNumber: Int, legTypes: ArrayList<String?>, proposalId: Long?, proposalUUID: String?
) : AnalyticsEvent() {

    override fun getName(): String = "public_transport_route_impression"

    override fun getType(): String = MParticle.EventType.Other.toString()

    init {
        val map = object : HashMap<String?, String?>() {
            init {
                put("legs_number", legsNumber.toString())
                // Produces list text such as "[bus, walk]"; null entries appear as "null" inside
                // the brackets.
                put("leg_types", legTypes.toString())
                put("proposal_id", proposalId?.toString())
                put("proposal_uuid", proposalUUID)
                // Runs after the route keys, so any same-named key it writes replaces theirs.
                ProfileAnalyticsMapper.putPreschedulingProperties(this)
            }
        }
        parameters.putAll(map)
    }

}
