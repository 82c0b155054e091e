/*
 * Reports the origin-destination zoom button click through ProposalZoomAnalytics, supplying a
 * fixed zoom source whatever the previous state is.
 */
package via.rider.statemachine.analytics.proposal

import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginDestinationEvent
import via.statemachine.State
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickProposalZoomButtonOriginDestinationEvent::class])
class ZoomOriginDestinationAnalytics : ProposalZoomAnalytics<ClickProposalZoomButtonOriginDestinationEvent>() {
    override fun getZoomSource(previousState: State<*>): String = "origin-destination"
}
