/*
 * Marks the pickup of the RequestedPickupDropoffEvent kept in the analytics context as chosen from
 * a suggestion, and reports that change as an Other event named PickupSelectionChanged. The same
 * origin-suggestion event is also listed by ClickOriginSuggestionAnalyticsLog.
 */
package via.rider.statemachine.analyticslogs.events.idle

import com.mparticle.MParticle
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Records in the pickup/dropoff flow (kept in the analytics context) that the pickup was chosen from a suggestion.
 */
@AutoEventAnalytics(events = [ClickOriginSuggestionEvent::class])
class ClickOriginSuggestionTrackingAnalyticsLog : EventAnalyticsLog<ClickOriginSuggestionEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: ClickOriginSuggestionEvent) {
        val flow = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        flow.setPickupSelectionOption("suggestion")
        flow.pushToAnalyticsContext()
        // The same value written to the flow record is also sent on this event itself.
        addParameter("pickup_selection_option", "suggestion")
    }

    override fun getName(previousState: State<*>, event: ClickOriginSuggestionEvent): String = "PickupSelectionChanged"

    override fun getType(): String = MParticle.EventType.Other.toString()
}
