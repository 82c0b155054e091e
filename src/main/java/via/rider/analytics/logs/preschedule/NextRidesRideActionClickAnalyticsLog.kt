/*
 * Builds the event for a click on a ride action in the next-rides list, carrying only the action
 * type.
 */
package via.rider.analytics.logs.preschedule

import via.rider.tracking.AnalyticsEvent

class NextRidesRideActionClickAnalyticsLog(
    actionType: String?,
) : AnalyticsEvent() {
    override fun getName(): String = "next_rides_ride_action_click"

    init {
        parameters.put("action_type", actionType)
    }
}
