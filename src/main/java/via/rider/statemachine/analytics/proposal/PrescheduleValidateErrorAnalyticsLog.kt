package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.infra.frontend.error.APIError
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog

/**
 * Reported for the validation of a prescheduled ride; it is listed both under the validation
 * error and under the validation response, so it reports the error's message when the event
 * carries an error.
 */
class PrescheduleValidateErrorAnalyticsLog : EventAnalyticsLog<Event<*>>() {

    override fun addAnalyticsParams(previousState: State<*>, event: Event<*>) {
        val error = event.payload as? APIError
        addParameter("is_error", (error != null).toString())
        error?.message?.let { addParameter("error_message", it) }
    }

    override fun getName(previousState: State<*>, event: Event<*>): String = "PrescheduleValidateError"

    override fun getType(): String = MParticle.EventType.Other.toString()
}
