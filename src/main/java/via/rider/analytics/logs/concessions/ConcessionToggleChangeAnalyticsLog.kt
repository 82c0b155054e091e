/*
 * Builds the concessions toggle-change event; its five nullable values are handed in order to a
 * shared helper, and the map it returns is merged into the parameters when the event is
 * constructed.
 */
package via.rider.analytics.logs.concessions

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class ConcessionToggleChangeAnalyticsLog(
    value1: String?,
    value2: String?,
    value3: String?,
    value4: String?,
    value5: String?,
) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "concessions_toggle_change"

    init {
        // Arguments are positional, so their order here must match the helper's parameter order.
        parameters.putAll(
            concessionToggleChangeParameters(
                value1,
                value2,
                value3,
                value4,
                value5
            )
        )
    }
}
