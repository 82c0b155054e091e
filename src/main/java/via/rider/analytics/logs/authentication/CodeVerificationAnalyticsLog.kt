/*
 * Logs the outcome of a code check as an Other event. The boolean inputs become fixed words:
 * success or fail, and rider or auto. The token and credentials flags go through
 * AnalyticsValueMapper.toYesNo.
 */
package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.analytics.helpers.AnalyticsValueMapper
import via.rider.frontend.entity.verification.VerificationType
import via.rider.model.PhoneVerificationFlow
import via.rider.tracking.AnalyticsEvent

class CodeVerificationAnalyticsLog(
    isVerificationSucceed: Boolean,
    triggeredByRider: Boolean,
    flow: PhoneVerificationFlow?,
    code: String?,
    signUpType: String?,
    verificationType: VerificationType?,
    isTokenExists: Boolean,
    hasCredentials: Boolean
) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "verification_code_result"

    init {
        parameters.put("result", if (isVerificationSucceed) "success" else "fail")
        parameters.put("triggered_by", if (triggeredByRider) "rider" else "auto")
        parameters.put("flow", flow?.value)
        // Only the code's length is sent, not the code itself. A six-digit code sends "6", and a
        // null code counts as 0.
        parameters.put("code_length", (code?.length ?: 0).toString())
        parameters.put("sign_up_type", signUpType)
        parameters.put("verification_type", verificationType?.toString())
        parameters.put("token_exists", AnalyticsValueMapper.toYesNo(isTokenExists))
        parameters.put("credentials_exist", AnalyticsValueMapper.toYesNo(hasCredentials))
    }
}
