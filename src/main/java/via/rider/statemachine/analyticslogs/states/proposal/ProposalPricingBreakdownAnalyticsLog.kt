/*
 * Reports entry into the price breakdown state as a Navigation event named
 * ProposalPricingBreakdownImpression, carrying the selected proposal's UUID. A click on a
 * breakdown has its own report, ClickProposalPricingBreakdownAnalyticsLog.
 */
package via.rider.statemachine.analyticslogs.states.proposal

import com.mparticle.MParticle
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog

/**
 * Reported when the price breakdown of a proposal is shown.
 */
class ProposalPricingBreakdownAnalyticsLog : StateAnalyticsLog<ProposalPricingBreakdownState<*>>() {

    override fun addAnalyticsParams(previousState: State<*>, state: ProposalPricingBreakdownState<*>) {
        // A null payload, container, proposal or UUID skips the parameter.
        state.payload?.selectedProposalContainer?.proposal?.proposalUUID?.let { addParameter("proposal_uuid", it) }
    }

    override fun getName(previousState: State<*>, state: ProposalPricingBreakdownState<*>): String = "ProposalPricingBreakdownImpression"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
