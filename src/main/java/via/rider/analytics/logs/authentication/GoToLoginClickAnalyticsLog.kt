/*
 * Logs a tap that takes the rider to login as a Navigation event, carrying only the sign-up type.
 */
package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class GoToLoginClickAnalyticsLog(signUpType: String?) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Navigation.toString()

    override fun getName(): String = "go_to_login_click"

    init {
        parameters.put("sign_up_type", signUpType)
    }
}
