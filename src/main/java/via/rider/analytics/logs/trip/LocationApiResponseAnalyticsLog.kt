package via.rider.analytics.logs.trip

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

/**
 * The answer of a location (maps) API call and which provider gave it.
 */
class LocationApiResponseAnalyticsLog(
    provider: MapsApiProvider,
    result: String?
) : AnalyticsEvent() {

    enum class MapsApiProvider {
        GOOGLE,
        SERVER_PROXY
    }

    override fun getType(): String = MParticle.EventType.Location.toString()

    override fun getName(): String = "location_api_response"

    init {
        parameters.put("maps_api_provider", provider.toString().lowercase())
        parameters.put("result", result)
    }
}
