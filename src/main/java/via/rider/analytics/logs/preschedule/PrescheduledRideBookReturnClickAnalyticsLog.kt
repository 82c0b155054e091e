/*
 * Builds the event for a book-return click on the prescheduled-ride confirmation, tagging its
 * source and adding the series id and first ride id when the response has them.
 */
package via.rider.analytics.logs.preschedule

import via.rider.tracking.AnalyticsEvent
import via.rider.frontend.response.PrescheduledRecurringRideResponse

class PrescheduledRideBookReturnClickAnalyticsLog(
    response: PrescheduledRecurringRideResponse,
) : AnalyticsEvent() {
    override fun getName(): String = "prescheduled_ride_book_return_click"

    init {
        parameters.put("source", "prescheduled_ride_confirmation")
        response.prescheduledRecurringSeries?.id?.let {
            parameters.put("prescheduled_recurring_series_id", it.toLong().toString())
        }
        response.prescheduledRecurringSeriesRides?.let {
            // Only the first ride is reported; a null or empty ride list, or a first ride with no
            // id, leaves preschedule_request_id out.
            val ride = if (it.isNotEmpty()) it[0] else null
            ride?.id?.let {
                parameters.put("preschedule_request_id", it.toLong().toString())
            }
        }
    }
}
