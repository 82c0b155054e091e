/*
 * Builds an analytics event for a click on a ticket action, carrying the single action string,
 * which may be null, under the Other event type.
 */
package via.rider.analytics.logs.tickets

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class TicketActionClickAnalyticsEvent(
    action: String?
) : AnalyticsEvent() {
    override fun getName(): String = "ticket_action_click"

    override fun getType(): String = MParticle.EventType.Other.toString()

    init {
        parameters.putAll(object : HashMap<String?, String?>() {
            init {
                put("action", action)
            }
        })
    }
}
