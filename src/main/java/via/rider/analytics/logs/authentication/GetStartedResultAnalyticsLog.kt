/*
 * Logs the get-started step's result as an Other event. The sign-up type and result strings are
 * passed on as given, nulls included.
 */
package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class GetStartedResultAnalyticsLog(
    signUpType: String?,
    result: String?
) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "get_started_result"

    init {
        parameters.put("sign_up_type", signUpType)
        parameters.put("result", result)
    }
}
