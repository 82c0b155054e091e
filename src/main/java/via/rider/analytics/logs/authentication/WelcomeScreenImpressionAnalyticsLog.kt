/*
 * Logs a view of the welcome screen as a Navigation event. Its entry_point is app_launch or
 * in_app, as WelcomeScreenEntryPoint defines them.
 */
package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.analytics.enums.WelcomeScreenEntryPoint
import via.rider.tracking.AnalyticsEvent

class WelcomeScreenImpressionAnalyticsLog(entryPoint: WelcomeScreenEntryPoint) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Navigation.toString()

    override fun getName(): String = "welcome_screen_impression"

    init {
        parameters.put("entry_point", entryPoint.value)
    }
}
