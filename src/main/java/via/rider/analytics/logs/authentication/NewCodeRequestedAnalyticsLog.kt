/*
 * Logs a request for a verification code as an Other event. It carries whether the request is a
 * resend (through AnalyticsValueMapper.toYesNo), the verification type's toString, the flow's
 * value and the sign-up type.
 */
package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.analytics.helpers.AnalyticsValueMapper
import via.rider.frontend.entity.verification.VerificationType
import via.rider.model.PhoneVerificationFlow
import via.rider.tracking.AnalyticsEvent

class NewCodeRequestedAnalyticsLog(
    isResend: Boolean,
    verificationType: VerificationType?,
    flow: PhoneVerificationFlow?,
    signUpType: String?
) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "new_code_requested"

    init {
        parameters.put("is_resend", AnalyticsValueMapper.toYesNo(isResend))
        // A null type or flow is passed on as null, not as a default.
        parameters.put("verification_type", verificationType?.toString())
        parameters.put("flow", flow?.value)
        parameters.put("sign_up_type", signUpType)
    }
}
