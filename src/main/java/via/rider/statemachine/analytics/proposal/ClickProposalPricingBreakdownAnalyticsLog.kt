/*
 * Reports the opening of a proposal's price breakdown as a Navigation event named
 * ProposalPricingBreakdownClick. The parameters come from the shared ProposalAnalytics builder
 * applied to the event's proposal container, with pricing_breakdown as the origin.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.statemachine.analytics.ProposalAnalytics
import via.rider.statemachine.analytics.ProposalAnalytics.ProposalParams.buildProposalAnalytics
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the rider opens the price breakdown of a proposal, with its parameters.
 */
@AutoEventAnalytics(events = [ClickProposalAdapterPricingBreakdownEvent::class])
class ClickProposalPricingBreakdownAnalyticsLog : EventAnalyticsLog<ClickProposalAdapterPricingBreakdownEvent>(), ProposalAnalytics {

    override fun addAnalyticsParams(previousState: State<*>, event: ClickProposalAdapterPricingBreakdownEvent) {
        // The same copying as for the other proposal clicks: no parameters when the payload is
        // null, else one parameter per entry returned for the previous state and container.
        event.payload?.let { proposalContainer ->
            buildProposalAnalytics(previousState, proposalContainer).forEach { addParameter(it.key, it.value) }
        }
    }

    override fun getName(previousState: State<*>, event: ClickProposalAdapterPricingBreakdownEvent): String = "ProposalPricingBreakdownClick"

    override fun getType(): String = MParticle.EventType.Navigation.toString()

    override val origin: String = "pricing_breakdown"
}
