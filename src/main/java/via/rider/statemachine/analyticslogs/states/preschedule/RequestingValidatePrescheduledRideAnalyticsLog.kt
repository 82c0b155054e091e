/*
 * Reports entry into the state that requests validation of a prescheduled ride, as a Transaction
 * event named PrescheduleValidateRequest, with only the name and type overridden.
 */
package via.rider.statemachine.analyticslogs.states.preschedule

import com.mparticle.MParticle
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog

/**
 * Reported when a prescheduled ride is sent for validation.
 */
class RequestingValidatePrescheduledRideAnalyticsLog : StateAnalyticsLog<RequestingValidatePrescheduledRideState<*>>() {

    override fun getName(previousState: State<*>, state: RequestingValidatePrescheduledRideState<*>): String = "PrescheduleValidateRequest"

    override fun getType(): String = MParticle.EventType.Transaction.toString()
}
