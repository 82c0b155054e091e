package via.rider.analytics.logs.trip.scheduler

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

/**
 * Logs the opening of the recurring section as an Other event, sending the timeslot method string
 * as given.
 */
class RecurringSectionOpenedAnalyticsLog(timeslotMethod: String?) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "recurring_section_opened"

    init {
        parameters.put("timeslot_method", timeslotMethod)
    }
}
