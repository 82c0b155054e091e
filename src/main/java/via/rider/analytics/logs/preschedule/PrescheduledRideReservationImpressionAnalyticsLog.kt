/*
 * Reuses the confirmation impression event for a reservation impression, changing only the event
 * name and reporting edit_ride as the origin.
 */
package via.rider.analytics.logs.preschedule

import via.rider.frontend.response.PrescheduledRecurringRideResponse

class PrescheduledRideReservationImpressionAnalyticsLog(
    response: PrescheduledRecurringRideResponse
) : PrescheduleRideConfirmationImpressionAnalyticsLog(response) {
    override fun getName(): String = "prescheduled_ride_reservation_impression"

    /**
     * A getter with no backing field, so the base constructor already reads "edit_ride".
     */
    override val origin: String
        get() = "edit_ride"
}
