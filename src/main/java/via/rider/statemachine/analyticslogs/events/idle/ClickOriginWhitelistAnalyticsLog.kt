/*
 * Reports the choice of an origin from a manual selection list as a Navigation event named
 * PickupWhitelistClick. It also marks the pickup of the RequestedPickupDropoffEvent in the
 * analytics context as "whitelist".
 */
package via.rider.statemachine.analyticslogs.events.idle

import com.mparticle.MParticle
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the rider picks the origin from a zone's manual selection list.
 */
@AutoEventAnalytics(events = [ClickOriginWhitelistSelectedEvent::class])
class ClickOriginWhitelistAnalyticsLog : EventAnalyticsLog<ClickOriginWhitelistSelectedEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: ClickOriginWhitelistSelectedEvent) {
        val flow = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        flow.setPickupSelectionOption("whitelist")
        // The choice is stored in the flow record only; no parameter is added to this event.
        flow.pushToAnalyticsContext()
    }

    override fun getName(previousState: State<*>, event: ClickOriginWhitelistSelectedEvent): String = "PickupWhitelistClick"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
