/*
 * Builds the analytics event for browsing the map screen. It records the live support icon state
 * and the maps provider, then adds the booking flow parameters supplied through the
 * BookingFlowAnalytics interface.
 */
package via.rider.analytics.logs.trip

import java.util.Locale
import via.rider.analytics.helpers.AnalyticsValueMapper
import via.rider.tracking.AnalyticsEvent
import via.rider.statemachine.analytics.BookingFlowAnalytics

class MapActivityBrowseAnalyticsLog(liveSupportIconState: String?, isGoogleServiceAvailable: Boolean) : AnalyticsEvent(), BookingFlowAnalytics {
    override fun getName(): String {
        return "map_activity_browse"
    }

    init {
        parameters.put("live_support_icon_state", liveSupportIconState)
        // The provider mapped from Google service availability is lowercased with Locale.US, so
        // the text does not change with the device language.
        parameters.put("maps_api_provider", AnalyticsValueMapper.toMapsApiProvider(isGoogleServiceAvailable).toString().lowercase(Locale.US))
        // Each entry from buildParams() goes through addParameter after the two direct puts.
        buildParams().forEach {
            addParameter(it.key, it.value)
        }
    }
}
