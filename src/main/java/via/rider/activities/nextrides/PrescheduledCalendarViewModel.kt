/*
 * Computes calendar badge colours for prescheduled recurring rides and sends one next-rides
 * impression analytics event. setStatusConfigs must be called first, because its map of configs
 * keyed by type acts as a gate. The colour itself is looked up by display status in the app-wide
 * displayStatusMap from RiderConfigurationRepository. getBadgeColorsForDate keeps the rides whose
 * opening time falls on the given day and passes each to the private getBadgeColor. That method
 * falls back to the unselected-dot colour when no usable config or colour exists.
 * trackCalendarView sends its event at most once per ViewModel instance.
 */
package via.rider.activities.nextrides

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import hannover.rider.R
import via.rider.analytics.logs.preschedule.NextRidesImpressionAnalyticsLog
import via.rider.tracking.AnalyticsTracker
import via.rider.frontend.entity.ride.recurring.DisplayStatusConfig
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails
import via.rider.infra.logging.ViaLogger
import via.rider.repository.RiderConfigurationRepository
import via.rider.util.DateUtils2
import java.util.Date
import java.util.concurrent.TimeUnit

class PrescheduledCalendarViewModel : ViewModel() {


    companion object{
        private val logger: ViaLogger = ViaLogger.getLogger(PrescheduledCalendarViewModel::class.java)
    }
    /**
     * Built by setStatusConfigs; if it is null or empty, the public getBadgeColor returns null.
     */
    private var displayStatusConfigs: MutableMap<String, DisplayStatusConfig>? = null
    private var seriesRides: List<DisplayStatusConfig>? = null
    private var analyticsSource: String? = null
    /**
     * Cleared after the first tracked view, so later calls on the same instance send nothing.
     */
    private var shouldSendAnalytics = true

    @ColorInt
    fun getBadgeColor(
        rideDetails: PrescheduledRecurringSeriesRideDetails?,
        context: Context
    ): Int? {
        val appConfigStatusMap = RiderConfigurationRepository.getInstance(context).displayStatusMap
        // Unlike getBadgeColorsForDate, this returns null rather than a fallback colour when there
        // is nothing to look up.
        if (displayStatusConfigs.isNullOrEmpty() || appConfigStatusMap.isNullOrEmpty()
            || rideDetails == null || rideDetails.displayStatus.isNullOrEmpty()) return null
        return getBadgeColor(rideDetails, appConfigStatusMap, context)
    }

    @ColorInt
    fun getBadgeColorsForDate(
        date: Date?,
        context: Context,
        seriesRides: List<PrescheduledRecurringSeriesRide>?
    ): List<Int> {
        val colors = mutableListOf<Int>()
        val appConfigStatusMap = RiderConfigurationRepository.getInstance(context).displayStatusMap
        seriesRides?.forEach { seriesRide ->
            val rideDetails: PrescheduledRecurringSeriesRideDetails? = seriesRide.prescheduledRecurringSeriesRideDetails
            if (rideDetails?.openingTimeSlotsTs != null) {
                // openingTimeSlotsTs is in seconds, so 90 becomes 90000 ms before the calendar
                // days are compared.
                val calendarDate = Date(TimeUnit.SECONDS.toMillis(rideDetails.openingTimeSlotsTs))
                if (DateUtils2.isSameDay(date, calendarDate)) {
                    colors.add(getBadgeColor(rideDetails, appConfigStatusMap, context))
                }
            }
        }
        return colors
    }

    private fun getBadgeColor(
        rideDetails: PrescheduledRecurringSeriesRideDetails,
        appConfigStatusMap: HashMap<String, DisplayStatusConfig>,
        context: Context
    ): Int {
        var badgeColor: Int = ContextCompat.getColor(context, R.color.scheduled_rides_calendar_unselected_dot)
        // displayStatusConfigs only gates the lookup here; the colour comes from
        // appConfigStatusMap under the display status string.
        if (displayStatusConfigs != null && !rideDetails.displayStatus.isNullOrEmpty() && appConfigStatusMap.containsKey(rideDetails.displayStatus.toString())) {
            appConfigStatusMap[rideDetails.displayStatus.toString()]?.color?.let {
                badgeColor = addBadgeColor(it, badgeColor)
            }
        }
        return badgeColor
    }

    private fun addBadgeColor(color: String, badgeColor: Int): Int {
        var badgeColor = badgeColor
        try {
            // A string such as "#FF0000" parses to 0xFFFF0000; a string that cannot be parsed
            // throws, is logged, and leaves the incoming fallback colour.
            badgeColor = Color.parseColor(color)
        } catch (e: Exception) {
            logger.error("Failed to addBadgeColor", e)
        }
        return badgeColor
    }

    fun trackCalendarView(seriesRides: ArrayList<PrescheduledRecurringSeriesRide>?) {
        if (!shouldSendAnalytics) {
            return
        }
        // Null and empty lists both report 0 rides.
        val ridesNo = if (seriesRides.isNullOrEmpty()) 0 else seriesRides.size
        AnalyticsTracker
            .getInstance()
            .trackAnalyticsLog(NextRidesImpressionAnalyticsLog(analyticsSource, ridesNo))
        shouldSendAnalytics = false
    }

    fun setStatusConfigs(statusConfigs: List<DisplayStatusConfig>?) {
        seriesRides = statusConfigs
        // Configs are keyed by type, and if two configs share a type, the later one wins.
        displayStatusConfigs = seriesRides?.associateByTo(mutableMapOf()) { it.type }
    }

    fun setAnalyticsSource(source: String?) {
        this.analyticsSource = source
    }
}
