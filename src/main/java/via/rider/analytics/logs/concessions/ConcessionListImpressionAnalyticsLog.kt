/*
 * Builds the concessions-list impression event; the four nullable values go in order to a shared
 * helper, and the map it returns is merged into the event's parameters during construction.
 */
package via.rider.analytics.logs.concessions

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class ConcessionListImpressionAnalyticsLog(
    value1: String?,
    value2: String?,
    value3: String?,
    value4: String?
) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "concessions_list_impression"

    init {
        // The helper takes the values by position, so swapping arguments here changes which
        // parameter each value lands in.
        parameters.putAll(
            concessionListImpressionParameters(
                value1,
                value2,
                value3,
                value4
            )
        )
    }
}
