/*
 * Reports that the state showing a prescheduled ride's timeslots was entered, as a Navigation
 * event named PrescheduleTimeslotsImpression; the name and type are constants, whatever the
 * previous state.
 */
package via.rider.statemachine.analyticslogs.states.preschedule

import com.mparticle.MParticle
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog

/**
 * Reported when the timeslots of a prescheduled ride are shown.
 */
class PrescheduleTimeslotsAnalyticsLog : StateAnalyticsLog<PrescheduleTimeslotsState<*>>() {

    override fun getName(previousState: State<*>, state: PrescheduleTimeslotsState<*>): String = "PrescheduleTimeslotsImpression"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
