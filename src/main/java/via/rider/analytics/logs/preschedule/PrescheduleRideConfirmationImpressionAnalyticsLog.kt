/*
 * Builds the prescheduled-ride confirmation impression event from a booking response. During
 * construction it fills a map with the origin, whichever pickup and dropoff window timestamps and
 * series id are present, and a Yes/No flag for booking a return, then merges that map into the
 * parameters. A subclass can change the event name and the origin.
 */
package via.rider.analytics.logs.preschedule

import via.rider.tracking.AnalyticsEvent
import via.rider.frontend.response.PrescheduledRecurringRideResponse

open class PrescheduleRideConfirmationImpressionAnalyticsLog(
    response: PrescheduledRecurringRideResponse
) : AnalyticsEvent() {
    override fun getName(): String = "prescheduled_ride_confirmation_impression"

    /**
     * Read from the base constructor, so an override must compute its value in a getter; a value
     * held in a subclass backing field would not yet be set when this runs.
     */
    open val origin: String
        get() = "book_ride"

    init {
        parameters.putAll(object : HashMap<String, String>() {
            init {
                put("origin", origin)
                // Absent timestamps are left out rather than written; present ones are sent as the
                // string of their toLong() value.
                response.pickupStartTimestamp?.let {
                    put("pickup_start_time", it.toLong().toString())
                }
                response.pickupEndTimestamp?.let {
                    put("pickup_end_time", it.toLong().toString())
                }
                response.dropoffStartTimestamp?.let {
                    put("dropoff_start_time", it.toLong().toString())
                }
                response.dropoffEndTimestamp?.let {
                    put("dropoff_end_time", it.toLong().toString())
                }
                response.prescheduledRecurringSeries?.let { prescheduledRecurringSeries ->
                    prescheduledRecurringSeries.id?.let {
                        put("preschedule_request_id", it.toLong().toString())
                    }
                }
                // Null or empty button text gives "No"; any non-empty text, such as "Book return",
                // gives "Yes".
                put(
                    "allow_rider_app_book_return",
                    if ((response.bookReturnButtonText?.length ?: 0) > 0) "Yes" else "No"
                )
                response.prescheduledRecurringSeries?.let { prescheduledRecurringSeries ->
                    prescheduledRecurringSeries.id?.let {
                        put("prescheduled_recurring_series_id", it.toLong().toString())
                    }
                }
            }
        })
    }
}
