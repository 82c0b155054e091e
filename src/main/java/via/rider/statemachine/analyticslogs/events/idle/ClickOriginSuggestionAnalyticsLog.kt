/*
 * Reports a tap on an origin suggestion as a Navigation event named PickupSuggestionClick, with
 * the suggestion's type when known. The same event is also listed by
 * ClickOriginSuggestionTrackingAnalyticsLog.
 */
package via.rider.statemachine.analyticslogs.events.idle

import com.mparticle.MParticle
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the rider picks an origin suggestion.
 */
@AutoEventAnalytics(events = [ClickOriginSuggestionEvent::class])
class ClickOriginSuggestionAnalyticsLog : EventAnalyticsLog<ClickOriginSuggestionEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: ClickOriginSuggestionEvent) {
        // No parameter is added when the payload or its suggestion type is null; otherwise the
        // type's toString() value is sent.
        event.payload?.suggestionType?.let { addParameter("suggestion_type", it.toString()) }
    }

    override fun getName(previousState: State<*>, event: ClickOriginSuggestionEvent): String = "PickupSuggestionClick"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
