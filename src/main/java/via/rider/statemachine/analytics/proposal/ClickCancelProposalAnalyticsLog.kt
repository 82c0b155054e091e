/*
 * Reports a tap on the cancel-proposal button as a Navigation event named CancelProposal, tagged
 * with the state the tap came from.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.ClickCancelProposalButtonEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the rider taps to cancel the proposals.
 */
@AutoEventAnalytics(events = [ClickCancelProposalButtonEvent::class])
class ClickCancelProposalAnalyticsLog : EventAnalyticsLog<ClickCancelProposalButtonEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: ClickCancelProposalButtonEvent) {
        // The state's class name without its package, taken at runtime, so renaming a state class
        // changes the value analytics receives.
        addParameter("state", previousState.javaClass.simpleName)
    }

    override fun getName(previousState: State<*>, event: ClickCancelProposalButtonEvent): String = "CancelProposal"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
