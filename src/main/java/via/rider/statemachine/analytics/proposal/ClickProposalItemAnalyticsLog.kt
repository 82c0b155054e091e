/*
 * Reports the selection of a proposal in the list as a Navigation event named SelectProposal. Its
 * parameters are those the shared ProposalAnalytics builder makes from the event's proposal
 * container, with proposal_item as the origin.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.statemachine.analytics.ProposalAnalytics
import via.rider.statemachine.analytics.ProposalAnalytics.ProposalParams.buildProposalAnalytics
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the rider selects a proposal in the list, with its parameters.
 */
@AutoEventAnalytics(events = [ClickProposalAdapterItemEvent::class])
class ClickProposalItemAnalyticsLog : EventAnalyticsLog<ClickProposalAdapterItemEvent>(), ProposalAnalytics {

    override fun addAnalyticsParams(previousState: State<*>, event: ClickProposalAdapterItemEvent) {
        // A null payload leaves the event without parameters; otherwise every entry the builder
        // returns is copied in as one parameter.
        event.payload?.let { proposalContainer ->
            buildProposalAnalytics(previousState, proposalContainer).forEach { addParameter(it.key, it.value) }
        }
    }

    override fun getName(previousState: State<*>, event: ClickProposalAdapterItemEvent): String = "SelectProposal"

    override fun getType(): String = MParticle.EventType.Navigation.toString()

    override val origin: String = "proposal_item"
}
