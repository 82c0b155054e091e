package via.rider.analytics.logs.trip.scheduler

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

/**
 * Logs the choice of a timeslot method as an Other event, under the timeslot_method key the
 * section logs also use.
 */
class TimeslotMethodSelectedAnalyticsLog(timeslotMethod: String?) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "timeslot_method_selected"

    init {
        parameters.put("timeslot_method", timeslotMethod)
    }
}
