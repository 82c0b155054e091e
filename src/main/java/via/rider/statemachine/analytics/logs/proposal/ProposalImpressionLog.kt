/*
 * Builds one ProposalImpression analytics event from a proposal and its context. Each optional
 * value is added only when it is present, so the parameter set varies from proposal to proposal.
 */
package via.rider.statemachine.analytics.logs.proposal

import com.mparticle.MParticle
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.tracking.AnalyticsEvent

/**
 * One proposal shown to the rider, at its position in the proposals list (from 0).
 */
class ProposalImpressionLog(
    proposalContainer: ProposalContainer,
    index: Int,
    currencyCode: String?,
    doEtaAtProposalName: String?,
    hasRideSchedule: Boolean
) : AnalyticsEvent() {

    override fun getName(): String = "ProposalImpression"

    override fun getType(): String = MParticle.EventType.Other.toString()

    init {
        // The position starts at 0, so the third proposal in the list sends "2".
        parameters.put("proposal_index", index.toString())
        // "prebook" when the ride has a schedule, otherwise "on_demand".
        parameters.put("flow", if (hasRideSchedule) "prebook" else "on_demand")
        currencyCode?.let { parameters.put("ride_cost_currency", it) }
        doEtaAtProposalName?.let { parameters.put("lp_ab_proposal_dropoff_eta", it) }
        proposalContainer.rideSupplier?.name?.let { parameters.put("ride_supplier", it.lowercase()) }
        proposalContainer.proposal?.let { proposal ->
            proposal.proposalUUID?.let { parameters.put("proposal_uuid", it) }
            // The cost is divided by 100, so a rideCost of 1250 is sent as "12.5".
            proposal.rideInfo?.rideCost?.let { parameters.put("ride_cost", (it / 100.0).toString()) }
            // Added whenever there is a pickup, taking its walking distance as it stands.
            proposal.rideInfo?.pickup?.let { parameters.put("walking_distance", it.walkingDistanceInMeters.toString()) }
        }
    }
}
