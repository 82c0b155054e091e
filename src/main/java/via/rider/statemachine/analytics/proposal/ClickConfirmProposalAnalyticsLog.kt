/*
 * Reports the confirmation of a proposal as a Transaction event named BookRide. Its parameters
 * come from the shared ProposalAnalytics builder applied to the event's proposal container, with
 * proposal_list as the origin.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.statemachine.analytics.ProposalAnalytics
import via.rider.statemachine.analytics.ProposalAnalytics.ProposalParams.buildProposalAnalytics
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the rider confirms the selected proposal, with the proposal's parameters.
 */
@AutoEventAnalytics(events = [ClickConfirmProposalButtonEvent::class])
class ClickConfirmProposalAnalyticsLog : EventAnalyticsLog<ClickConfirmProposalButtonEvent>(), ProposalAnalytics {

    override fun addAnalyticsParams(previousState: State<*>, event: ClickConfirmProposalButtonEvent) {
        // With a null payload no parameters are added; otherwise each entry the builder returns
        // for the previous state and container becomes one parameter.
        event.payload?.let { proposalContainer ->
            buildProposalAnalytics(previousState, proposalContainer).forEach { addParameter(it.key, it.value) }
        }
    }

    override fun getName(previousState: State<*>, event: ClickConfirmProposalButtonEvent): String = "BookRide"

    override fun getType(): String = MParticle.EventType.Transaction.toString()

    /**
     * Overrides the origin of ProposalAnalytics; the item and pricing-breakdown logs give
     * proposal_item and pricing_breakdown instead.
     */
    override val origin: String = "proposal_list"
}
