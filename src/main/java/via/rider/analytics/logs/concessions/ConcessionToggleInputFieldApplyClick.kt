/*
 * Builds the event for an apply click on a concessions toggle input field, passing its four
 * nullable values in order to a shared helper and merging the returned map into parameters.
 */
package via.rider.analytics.logs.concessions

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class ConcessionToggleInputFieldApplyClick(
    value1: String?,
    value2: String?,
    value3: String?,
    value4: String?
) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "concessions_toggle_input_field_apply_click"

    init {
        // Order matters: the helper maps each value by its position in the call.
        parameters.putAll(
            concessionToggleInputFieldApplyClickParameters(
                value1,
                value2,
                value3,
                value4
            )
        )
    }
}
