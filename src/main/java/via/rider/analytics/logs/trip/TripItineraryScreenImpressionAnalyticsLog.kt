/*
 * Builds the impression event for the trip itinerary screen. It gathers the trip status, the
 * request and proposal identifiers, the number and types of legs, and a call-to-action value.
 * Prescheduling properties from ProfileAnalyticsMapper are written into the same map before it is
 * merged into the event's parameters.
 */
package via.rider.analytics.logs.trip

import via.rider.analytics.helpers.ProfileAnalyticsMapper
import via.rider.tracking.AnalyticsEvent

class TripItineraryScreenImpressionAnalyticsLog(
    tripStatus: String?,
    requestId: String?,
    legsNumber: Int,
    legTypes: ArrayList<String?>,
    proposalId: Long?,
    proposalUUID: String?,
    proposalType: String?,
    tripItineraryCta: String?
) : AnalyticsEvent() {

    override fun getName(): String = "trip_itinerary_screen_impression"

    init {
        parameters.putAll(object : HashMap<String?, String?>() {
            init {
                put("trip_status", tripStatus)
                put("request_id", requestId)
                put("proposal_id", proposalId?.toString())
                put("proposal_uuid", proposalUUID)
                put("proposal_type", proposalType)
                put("legs_number", legsNumber.toString())
                // ArrayList.toString gives bracketed text, for example "[bus, walk]" for two legs.
                put("leg_types", legTypes.toString())
                // The helper receives the map being built, so its entries land after the earlier
                // puts, and trip_itinerary_cta, put afterwards, would replace any key of that
                // name.
                ProfileAnalyticsMapper.putPreschedulingProperties(this)
                put("trip_itinerary_cta", tripItineraryCta)
            }
        })
    }

}
