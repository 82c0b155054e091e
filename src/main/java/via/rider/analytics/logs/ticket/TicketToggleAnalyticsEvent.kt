/*
 * Builds an analytics event for a trip toggle being switched. The boolean becomes the text "on" or
 * "off", and it is sent together with the caller's source, which may be null.
 */
package via.rider.analytics.logs.ticket

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class TicketToggleAnalyticsEvent(
    isOn: Boolean,
    toggleSource: String?
) : AnalyticsEvent() {
    override fun getName(): String = "trip_toggle_action"

    override fun getType(): String = MParticle.EventType.Other.toString()

    init {
        val toggleState = if (isOn) "on" else "off"
        parameters.putAll(object : HashMap<String?, String?>() {
            init {
                put("toggle_state", toggleState)
                put("source", toggleSource)
            }
        })
    }
}
