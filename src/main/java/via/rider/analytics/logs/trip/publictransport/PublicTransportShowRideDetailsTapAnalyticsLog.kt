/*
 * Builds the event for tapping show ride details on a public transport trip. The ride status is
 * mapped to a stage label. That label is written with the proposal id and UUID after the
 * prescheduling properties.
 */
package via.rider.analytics.logs.trip.publictransport

import com.mparticle.MParticle
import via.rider.analytics.helpers.ProfileAnalyticsMapper
import via.rider.tracking.AnalyticsEvent
import via.rider.frontend.entity.ride.RideStatus

class PublicTransportShowRideDetailsTapAnalyticsLog(
    status: RideStatus, proposalId: Any?, proposalUUID: String?
) : AnalyticsEvent() {

    override fun getName(): String = "show_ride_details_click"

    override fun getType(): String = MParticle.EventType.Other.toString()

    init {
        val map = object : HashMap<String?, String?>() {
            init {
                // Every status other than ACCEPTED and BOARDED keeps this default, so a COMPLETED
                // ride, for instance, is reported as post_ride.
                var stageInRideString = "post_ride"
                when (status) {
                    RideStatus.ACCEPTED -> stageInRideString = "wfr"
                    RideStatus.BOARDED -> stageInRideString = "in_ride"
                    else -> {}
                }
                // Called before the stage and proposal puts, so those three keys take precedence
                // over any same-named key it writes.
                ProfileAnalyticsMapper.putPreschedulingProperties(this)
                put("stage_in_ride", stageInRideString)
                // proposalId is typed Any?, so whatever object is passed is recorded through its
                // toString, and null stays null.
                put("proposal_id", proposalId?.toString())
                put("proposal_uuid", proposalUUID)
            }
        }
        parameters.putAll(map)
    }

}
