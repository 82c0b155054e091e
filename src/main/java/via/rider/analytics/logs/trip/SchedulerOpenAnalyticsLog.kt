package via.rider.analytics.logs.trip

import android.content.Context
import android.text.format.DateFormat
import com.mparticle.MParticle
import via.rider.analytics.helpers.ProfileAnalyticsMapper
import via.rider.tracking.AnalyticsEvent

/**
 * The ride scheduler opened: where from, the device's clock format and, when the timetable was
 * shown with extra details, those details.
 */
class SchedulerOpenAnalyticsLog(
    context: Context,
    origin: String?,
    timetableAnalytics: TimetableAnalytics?
) : AnalyticsEvent() {

    /**
     * Details of the timetable the scheduler was opened with, set on the view before it opens and
     * sent once with this log.
     */
    class TimetableAnalytics(val parameters: Map<String, String?>)

    override fun getType(): String = MParticle.EventType.Navigation.toString()

    override fun getName(): String = "scheduler_open"

    init {
        parameters.put("origin", origin)
        parameters.put("time_format", if (DateFormat.is24HourFormat(context)) "24h" else "12h")
        ProfileAnalyticsMapper.putPreschedulingProperties(parameters)
        timetableAnalytics?.let { parameters.putAll(it.parameters) }
    }
}
