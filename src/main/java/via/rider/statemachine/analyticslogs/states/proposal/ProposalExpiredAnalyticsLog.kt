/*
 * Reports entry into the expired-proposal state as an Other event named ProposalExpired, with the
 * expired proposal's UUID when the payload has one.
 */
package via.rider.statemachine.analyticslogs.states.proposal

import com.mparticle.MParticle
import via.rider.statemachine.states.proposal.ProposalExpiredState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog

/**
 * Reported when the selected proposal expired.
 */
class ProposalExpiredAnalyticsLog : StateAnalyticsLog<ProposalExpiredState<*>>() {

    override fun addAnalyticsParams(previousState: State<*>, state: ProposalExpiredState<*>) {
        // Any step of the chain may be null; any null leaves the event without proposal_uuid
        // rather than failing.
        state.payload?.selectedProposalContainer?.proposal?.proposalUUID?.let { addParameter("proposal_uuid", it) }
    }

    override fun getName(previousState: State<*>, state: ProposalExpiredState<*>): String = "ProposalExpired"

    override fun getType(): String = MParticle.EventType.Other.toString()
}
