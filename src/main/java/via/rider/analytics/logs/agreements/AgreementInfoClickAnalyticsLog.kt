/*
 * Builds the analytics event for a click on agreement info; at construction it merges into its
 * parameters the map the shared helper derives from the source screen and agreement UI data.
 */
package via.rider.analytics.logs.agreements

import com.mparticle.MParticle
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.tracking.AnalyticsEvent
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData

class AgreementInfoClickAnalyticsLog(
    fromScreen: AccessFromScreenEnum,
    data: AgreementDetailsUiData
) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "agreement_info_click"

    init {
        parameters.putAll(
            agreementInfoClickParameters(fromScreen, data)
        )
    }
}
