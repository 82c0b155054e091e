/*
 * Records a "ProposalReceived" Transaction event using only the response carried by the event,
 * with no use of the previous state. It logs the response uuid, the total proposal count and the
 * count of public transport proposals.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.statemachine.events.proposal.GetProposalResponseEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [GetProposalResponseEvent::class])
class ProposalResponseAnalytics : EventAnalyticsLog<GetProposalResponseEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: GetProposalResponseEvent) {
        event.payload.let{ response ->
            this.addParameter("uuid", response.uuid)
            this.addParameter("total_proposal_ctr", response.proposals.size.toString())
            // Example: 5 proposals of which 2 have supplier PUBLIC_TRANSPORT give
            // total_proposal_ctr "5" and total_pt_proposals "2"; an empty list gives "0" for both.
            this.addParameter("total_pt_proposals", response.proposals.filter{ it.rideSupplier== RideSupplier.PUBLIC_TRANSPORT }.size.toString())
        }
    }

    override fun getName(previousState: State<*>, event: GetProposalResponseEvent): String = "ProposalReceived"

    override fun getType(): String = MParticle.EventType.Transaction.toString()
}
