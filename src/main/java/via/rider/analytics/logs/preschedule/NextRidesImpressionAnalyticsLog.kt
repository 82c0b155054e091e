/*
 * Builds the next-rides impression event from a source label and the total ride count.
 */
package via.rider.analytics.logs.preschedule

import via.rider.tracking.AnalyticsEvent

class NextRidesImpressionAnalyticsLog(
    source: String?,
    count: Int,
) : AnalyticsEvent() {
    override fun getName(): String = "next_rides_impression"

    init {
        parameters.put("source", source)
        // The count is sent as text, so 3 becomes "3".
        parameters.put("count_rides_total", count.toString())
    }
}
