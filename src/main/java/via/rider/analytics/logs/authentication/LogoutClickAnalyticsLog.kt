/*
 * Logs a tap on log out as an Other event with no parameters of its own.
 */
package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class LogoutClickAnalyticsLog : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "logout_click"
}
