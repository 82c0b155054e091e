/*
 * Logs a rider action on the verification code as an Other event. It carries the action, the phone
 * verification flow's value and the sign-up type, and a null flow passes null.
 */
package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.model.PhoneVerificationFlow
import via.rider.tracking.AnalyticsEvent

class CodeActionAnalyticsLog(
    action: String?,
    flow: PhoneVerificationFlow?,
    signUpType: String?
) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "verification_code_action"

    init {
        parameters.put("action", action)
        parameters.put("flow", flow?.value)
        parameters.put("sign_up_type", signUpType)
    }
}
