package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.GetProposalResponseEvent
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog

/**
 * Reports how a pickup/dropoff request ended: with proposals, or with the error event that ended
 * it. The parameters of the flow (RequestedPickupDropoffEvent, kept in the analytics context for
 * this class) are added to it when it is sent.
 */
class PickupDropoffFlow : EventAnalyticsLog<Event<*>>() {

    override fun addAnalyticsParams(previousState: State<*>, event: Event<*>) {
        addParameter("result", if (event is GetProposalResponseEvent) "success" else "error")
        if (event !is GetProposalResponseEvent) {
            addParameter("error_type", event.javaClass.simpleName)
        }
    }

    override fun getName(previousState: State<*>, event: Event<*>): String = "RequestedPickupDropoff"

    override fun getType(): String = MParticle.EventType.Transaction.toString()
}
