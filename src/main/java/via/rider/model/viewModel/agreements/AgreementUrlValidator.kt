package via.rider.model.viewModel.agreements

import android.webkit.URLUtil
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData

/**
 * An agreement can be opened only when it carries a network (http/https) URL.
 */
object AgreementUrlValidator {

    @JvmStatic
    fun isValid(agreementDetailsUiData: AgreementDetailsUiData?): Boolean {
        val url = agreementDetailsUiData?.agreementDetails?.url
        return !url.isNullOrBlank() && URLUtil.isNetworkUrl(url)
    }
}
