/*
 * Sends one analytics entry, named PrescheduledRideBooked, with the Transaction type, for each
 * AcceptPrescheduleProposalResponseEvent. The parameters are filled from the event's payload.
 */
package via.rider.statemachine.analytics.events.prescheduling

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.preschedule.AcceptPrescheduleProposalResponseEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the booking of a prescheduled ride was answered.
 */
@AutoEventAnalytics(events = [AcceptPrescheduleProposalResponseEvent::class])
class AcceptPrescheduleProposalResponseEventAnalyticsLog : EventAnalyticsLog<AcceptPrescheduleProposalResponseEvent>() {

    /**
     * Each parameter is added only when the payload and every field along its path are present. A
     * missing payload adds neither.
     */
    override fun addAnalyticsParams(previousState: State<*>, event: AcceptPrescheduleProposalResponseEvent) {
        // The series id and the first ride's id, when the response has them.
        event.payload?.prescheduledRecurringSeries?.id?.let {
            // Converted with toLong before turning it into text, so the id is sent as a whole
            // number.
            addParameter("prescheduled_recurring_series_id", it.toLong().toString())
        }
        event.payload?.prescheduledRecurringSeriesRides?.firstOrNull()?.id?.let {
            // Only the first ride in the series is reported. An empty list adds nothing.
            addParameter("preschedule_request_id", it.toLong().toString())
        }
    }

    override fun getName(previousState: State<*>, event: AcceptPrescheduleProposalResponseEvent): String = "PrescheduledRideBooked"

    override fun getType(): String = MParticle.EventType.Transaction.toString()
}
