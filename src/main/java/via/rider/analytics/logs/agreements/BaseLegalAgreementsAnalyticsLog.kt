package via.rider.analytics.logs.agreements

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

/**
 * A click on one of the legal agreements (terms of use, privacy policy), with the screen it was
 * clicked on.
 */
abstract class BaseLegalAgreementsAnalyticsLog(entryPoint: EntryPoint) : AnalyticsEvent() {

    enum class EntryPoint(val value: String) {
        SignUp("sign_up"),
        SupportCenter("support_center")
    }

    override fun getType(): String = MParticle.EventType.Navigation.toString()

    init {
        parameters.put("entry_point", entryPoint.value)
    }
}
