/*
 * Builds the agreement logs' parameters as mutable hash maps keyed by the logged names. Missing
 * details or a null required flag count as required, so is_required is Yes unless required is
 * false.
 */
package via.rider.analytics.logs.agreements

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData

/**
 * The parameters of the agreement logs: the screen they come from and the agreement concerned.
 */
internal fun agreementInfoClickParameters(
    fromScreen: AccessFromScreenEnum,
    data: AgreementDetailsUiData
): Map<String, String?> = hashMapOf(
    "access_from_screen" to fromScreen.value,
    "agreement_id" to data.agreementDetails?.id,
    "agreement_title" to data.agreementDetails?.title,
    "is_required" to if (data.agreementDetails?.required != false) "Yes" else "No",
    "is_checked" to if (data.isChecked) "Yes" else "No"
)

/**
 * The missing agreements come in as one string and are sent as given.
 */
internal fun agreementMissingDialogImpressionParameters(
    fromScreen: AccessFromScreenEnum,
    missingAgreements: String
): Map<String, String?> = hashMapOf(
    "access_from_screen" to fromScreen.value,
    "missing_agreements" to missingAgreements
)
