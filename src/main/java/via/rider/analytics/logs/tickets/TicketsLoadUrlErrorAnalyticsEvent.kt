/*
 * Builds an analytics event for a failure to load the tickets URL, carrying only its name and the
 * Other type.
 */
package via.rider.analytics.logs.tickets

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class TicketsLoadUrlErrorAnalyticsEvent() : AnalyticsEvent() {
    override fun getName(): String = "ticket_load_url_error"

    override fun getType(): String = MParticle.EventType.Other.toString()

    init {
        // The map is empty, so putAll adds nothing and the event has no parameters.
        parameters.putAll(object : HashMap<String?, String?>() {})
    }
}
