/*
 * Logs a sign-up submit as an Other event, carrying only the sign-up type.
 */
package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class SignUpSubmitAnalyticsLog(signUpType: String?) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "sign_up_submit"

    init {
        parameters.put("sign_up_type", signUpType)
    }
}
