package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class LogoutSuccessAnalyticsLog(reason: LogoutReason) : AnalyticsEvent() {

    /** Auto: logged out after the rider was inactive; Manual: the rider chose to log out. */
    enum class LogoutReason(val value: String) {
        Auto("auto"),
        Manual("manual")
    }

    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "logout_success"

    init {
        parameters.put("logout_reason", reason.value)
    }
}
