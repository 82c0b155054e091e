/*
 * Builds the impression event for the missing-agreement dialog; the constructor merges in whatever
 * map the shared helper builds from the source screen and the missing-agreements string.
 */
package via.rider.analytics.logs.agreements

import com.mparticle.MParticle
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.tracking.AnalyticsEvent

class AgreementMissingDialogImpressionAnalyticsLog(
    fromScreen: AccessFromScreenEnum,
    missingAgreements: String
) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "agreement_missing_dialog_impression"

    init {
        parameters.putAll(
            agreementMissingDialogImpressionParameters(fromScreen, missingAgreements)
        )
    }
}
