/*
 * Reports a tap on a destination suggestion as a Navigation event named DropoffSuggestionClick. It
 * also marks the dropoff of the RequestedPickupDropoffEvent kept in the analytics context as
 * chosen from a suggestion.
 */
package via.rider.statemachine.analyticslogs.events.idle

import com.mparticle.MParticle
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the rider picks a destination suggestion; the flow's dropoff choice becomes a suggestion.
 */
@AutoEventAnalytics(events = [ClickDestinationSuggestionEvent::class])
class ClickDestinationSuggestionAnalyticsLog : EventAnalyticsLog<ClickDestinationSuggestionEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: ClickDestinationSuggestionEvent) {
        // Skipped when the payload or its suggestion type is null.
        event.payload?.suggestionType?.let { addParameter("suggestion_type", it.toString()) }
        val flow = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        flow.setDropoffSelectionOption("suggestion")
        // Read, change and push back happen together each time the event arrives, so repeated taps
        // set the same value again.
        flow.pushToAnalyticsContext()
    }

    override fun getName(previousState: State<*>, event: ClickDestinationSuggestionEvent): String = "DropoffSuggestionClick"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
