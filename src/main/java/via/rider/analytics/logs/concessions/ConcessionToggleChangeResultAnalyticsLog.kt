/*
 * Builds the event reporting the result of a concessions toggle change; five nullable values go to
 * a shared helper in order, and its map is merged into the parameters during construction.
 */
package via.rider.analytics.logs.concessions

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class ConcessionToggleChangeResultAnalyticsLog(
    value1: String?,
    value2: String?,
    value3: String?,
    value4: String?,
    value5: String?,
) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "concessions_toggle_change_result"

    init {
        // The helper receives the values by position, so reordering them here would misassign the
        // logged parameters.
        parameters.putAll(
            concessionToggleChangeResultParameters(
                value1,
                value2,
                value3,
                value4,
                value5
            )
        )
    }
}
