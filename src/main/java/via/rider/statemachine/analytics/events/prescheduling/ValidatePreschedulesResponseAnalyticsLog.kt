/*
 * Sends one analytics entry, named PrescheduleValidated, with the Transaction type, for each
 * ValidatePreschedulesRideResponseEvent.
 */
package via.rider.statemachine.analytics.events.prescheduling

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the validation of a prescheduled ride was answered.
 */
@AutoEventAnalytics(events = [ValidatePreschedulesRideResponseEvent::class])
class ValidatePreschedulesResponseAnalyticsLog : EventAnalyticsLog<ValidatePreschedulesRideResponseEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: ValidatePreschedulesRideResponseEvent) {
        // Validity is taken only from whether the event has a payload: "true" when it does, and
        // "false" when the payload is null.
        addParameter("is_valid", (event.payload != null).toString())
    }

    override fun getName(previousState: State<*>, event: ValidatePreschedulesRideResponseEvent): String = "PrescheduleValidated"

    override fun getType(): String = MParticle.EventType.Transaction.toString()
}
