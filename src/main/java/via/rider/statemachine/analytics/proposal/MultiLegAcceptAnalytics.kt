/*
 * Records a "BookRide" Transaction event when a multi-leg proposal is accepted. Its parameters
 * come from ProposalAnalytics.buildProposalAnalytics, applied to the selected proposal container
 * of the previous state's payload, and are copied one by one into the event.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.statemachine.analytics.ProposalAnalytics
import via.rider.statemachine.analytics.ProposalAnalytics.ProposalParams.buildProposalAnalytics
import via.rider.statemachine.events.proposal.OnMultiLegAcceptProposalEvent
import via.rider.statemachine.payload.ProposalStatePayload
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [OnMultiLegAcceptProposalEvent::class])
class MultiLegAcceptAnalytics : EventAnalyticsLog<OnMultiLegAcceptProposalEvent>(), ProposalAnalytics {

    override fun addAnalyticsParams(previousState: State<*>, event: OnMultiLegAcceptProposalEvent) {
        // Precondition: the previous state's payload must be a ProposalStatePayload, otherwise
        // this cast throws ClassCastException.
        val payload = previousState.statePayload as ProposalStatePayload
        (payload.selectedProposalContainer).let {
            this.buildProposalAnalytics(previousState, it).forEach { param ->
                this.addParameter(param.key, param.value)
            }
        }
    }

    override fun getType(): String = MParticle.EventType.Transaction.toString()

    override fun getName(previousState: State<*>, event: OnMultiLegAcceptProposalEvent): String = "BookRide"

    /**
     * Overrides the origin member declared by ProposalAnalytics with the multi-leg accept value.
     */
    override val origin: String = "legs_details"
}
