/*
 * Logs a failed sign-up as an Other event. It sends the error's runtime class simple name and its
 * message, and a null error sends null for both.
 */
package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.infra.frontend.error.APIError
import via.rider.tracking.AnalyticsEvent

class SignUpErrorAnalyticsLog(error: APIError?) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "sign_up_error"

    init {
        parameters.put("error_type", error?.javaClass?.simpleName)
        parameters.put("error_message", error?.message)
    }
}
