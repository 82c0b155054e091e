package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

/**
 * A rider authenticated: the sign-up type (or origin) of the flow, the login type and the method
 * used.
 */
class AuthenticationAnalyticsEvent(
    signUpType: String?,
    loginType: String?,
    loginMethod: String?
) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Transaction.toString()

    override fun getName(): String = "authentication"

    init {
        parameters.put("sign_up_type", signUpType)
        parameters.put("login_type", loginType)
        parameters.put("login_method", loginMethod)
    }
}
