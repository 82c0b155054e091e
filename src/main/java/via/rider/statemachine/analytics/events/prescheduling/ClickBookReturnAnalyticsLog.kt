/*
 * Sends one analytics entry for each ClickBookReturnEvent, marked as navigation.
 */
package via.rider.statemachine.analytics.events.prescheduling

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.preschedule.ClickBookReturnEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the rider taps to book the return ride of a prescheduled ride.
 */
@AutoEventAnalytics(events = [ClickBookReturnEvent::class])
class ClickBookReturnAnalyticsLog : EventAnalyticsLog<ClickBookReturnEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: ClickBookReturnEvent) {
        // The same source value is sent for every such event, whatever its payload.
        addParameter("source", "prescheduled_ride_confirmation")
    }

    /**
     * A fixed name, so every report of this event is grouped together.
     */
    override fun getName(previousState: State<*>, event: ClickBookReturnEvent): String = "prescheduled_ride_book_return_click"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
