/*
 * Logs the opening of the phone login as a Navigation event with no parameters of its own.
 */
package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class LoginPhoneOpenAnalyticsLog : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Navigation.toString()

    override fun getName(): String = "login_phone_open"
}
