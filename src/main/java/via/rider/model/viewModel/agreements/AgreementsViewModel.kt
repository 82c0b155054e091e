package via.rider.model.viewModel.agreements

import androidx.lifecycle.ViewModel
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData
import via.rider.frontend.entity.rider.configurations.AgreementsConfigurations

/**
 * The sign-up agreements of the rider configuration and which of them the rider has ticked.
 */
class AgreementsViewModel : ViewModel() {

    private val configurations: AgreementsConfigurations? =
        ViaRiderApplication.getInstance().sessionManager?.riderConfiguration?.agreementsConfigurations

    val agreements: List<AgreementDetailsUiData> =
        configurations?.agreementsList.orEmpty().map { AgreementDetailsUiData(it) }

    fun hasAgreements(): Boolean = agreements.isNotEmpty()

    fun setAgreementChecked(agreementDetailsUiData: AgreementDetailsUiData, checked: Boolean) {
        agreementDetailsUiData.isChecked = checked
    }

    /**
     * The required agreements the rider has not ticked yet.
     */
    fun getMissingAgreements(): List<AgreementDetailsUiData> =
        agreements.filter { it.agreementDetails?.required != false && !it.isChecked }

    fun getMissingAgreementsMessage(): String? = configurations?.error

    /**
     * The ids of the missing agreements, comma separated, for the analytics log.
     */
    fun getMissingAgreementsAnalytics(): String =
        getMissingAgreements().mapNotNull { it.agreementDetails?.id }.joinToString(",")

    /**
     * The ids of the ticked agreements, as the sign-up requests send them.
     */
    fun getAgreementsRecord(): List<String> =
        agreements.filter { it.isChecked }.mapNotNull { it.agreementDetails?.id }
}
