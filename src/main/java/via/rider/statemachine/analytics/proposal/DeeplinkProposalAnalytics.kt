/*
 * Records a "Request ride" Transaction analytics event when a proposal deeplink becomes ready.
 * Parameters are drawn only from a ProposalState previous state: a deeplink flag, then the core
 * payload params, then the booking flow params, in that order; any other previous state type
 * matched by neither branch adds nothing.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.statemachine.analytics.BookingFlowAnalytics
import via.rider.statemachine.analytics.CorePayloadAnalytics
import via.rider.statemachine.events.proposal.ProposalDeeplinkIsReadyEvent
import via.rider.statemachine.states.LegacyState
import via.rider.statemachine.states.proposal.ProposalState
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ProposalDeeplinkIsReadyEvent::class])
class DeeplinkProposalAnalytics : EventAnalyticsLog<ProposalDeeplinkIsReadyEvent>(), CorePayloadAnalytics, BookingFlowAnalytics {

    override fun addAnalyticsParams(previousState: State<*>, event: ProposalDeeplinkIsReadyEvent) {
        when (previousState) {
            is LegacyState -> throw Throwable("TODO")
            is ProposalState -> {
                // A fixed "True" here, against the "False" sent by
                // DestinationIsReadyForProposalAnalytics, is what separates deeplink requests from
                // regular ones.
                this.addParameter("is_generated_by_deeplink", "True")
                buildCorePayloadParams(previousState.payload.corePayload).forEach { this.addParameter(it.key, it.value) }
                buildParams().forEach { this.addParameter(it.key, it.value) }
            }
        }
    }

    /**
     * Shares its name with the destination-ready event, so both booking paths report as one
     * "Request ride" event told apart by is_generated_by_deeplink.
     */
    override fun getName(previousState: State<*>, event: ProposalDeeplinkIsReadyEvent): String = "Request ride"
    override fun getType(): String = MParticle.EventType.Transaction.toString()
}
