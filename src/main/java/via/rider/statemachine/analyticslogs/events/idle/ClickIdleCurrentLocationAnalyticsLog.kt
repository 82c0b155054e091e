/*
 * Reports a tap on the current location button of the idle map as a Navigation event named
 * CurrentLocationClick, tagged with the state it was tapped in.
 */
package via.rider.statemachine.analyticslogs.events.idle

import com.mparticle.MParticle
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the rider taps the current location button on the idle map.
 */
@AutoEventAnalytics(events = [ClickIdleCurrentLocationButtonEvent::class])
class ClickIdleCurrentLocationAnalyticsLog : EventAnalyticsLog<ClickIdleCurrentLocationButtonEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: ClickIdleCurrentLocationButtonEvent) {
        // The previous state's class name without package; renaming that state class changes the
        // value analytics receives.
        addParameter("state", previousState.javaClass.simpleName)
    }

    override fun getName(previousState: State<*>, event: ClickIdleCurrentLocationButtonEvent): String = "CurrentLocationClick"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
