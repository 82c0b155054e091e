/*
 * Reports the response to a change of the wheelchair accessible vehicle setting as a
 * UserPreference event named WavToggleUpdated, tagged with the state it happened in.
 */
package via.rider.statemachine.analyticslogs.events

import com.mparticle.MParticle
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the wheelchair accessible vehicle (WAV) setting was changed.
 */
@AutoEventAnalytics(events = [WavToggleUpdateResponseEvent::class])
class WavToggleUpdateAnalyticsLog : EventAnalyticsLog<WavToggleUpdateResponseEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: WavToggleUpdateResponseEvent) {
        // The event's payload is not read; only the previous state's simple class name is sent.
        addParameter("state", previousState.javaClass.simpleName)
    }

    override fun getName(previousState: State<*>, event: WavToggleUpdateResponseEvent): String = "WavToggleUpdated"

    override fun getType(): String = MParticle.EventType.UserPreference.toString()
}
