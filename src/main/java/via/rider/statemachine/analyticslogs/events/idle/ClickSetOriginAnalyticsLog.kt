/*
 * Reports the confirmation of the origin as a Navigation event named SetPickupClick, tagged with
 * the state the rider confirmed from.
 */
package via.rider.statemachine.analyticslogs.events.idle

import com.mparticle.MParticle
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the rider confirms the origin.
 */
@AutoEventAnalytics(events = [ClickSetOriginEvent::class])
class ClickSetOriginAnalyticsLog : EventAnalyticsLog<ClickSetOriginEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: ClickSetOriginEvent) {
        // The simple class name of the previous state, so one event name covers confirmations from
        // any state.
        addParameter("state", previousState.javaClass.simpleName)
    }

    override fun getName(previousState: State<*>, event: ClickSetOriginEvent): String = "SetPickupClick"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
