/*
 * Logs a completed phone verification as an Other event with the flow's value and the sign-up
 * type. It also sends, through AnalyticsValueMapper.toYesNo, whether a token and credentials
 * exist, under the same keys CodeVerificationAnalyticsLog uses for them.
 */
package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.analytics.helpers.AnalyticsValueMapper
import via.rider.model.PhoneVerificationFlow
import via.rider.tracking.AnalyticsEvent

class PhoneVerifiedAnalyticsLog(
    flow: PhoneVerificationFlow?,
    signUpType: String?,
    isTokenExists: Boolean,
    hasCredentials: Boolean
) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "phone_verified"

    init {
        parameters.put("flow", flow?.value)
        parameters.put("sign_up_type", signUpType)
        parameters.put("token_exists", AnalyticsValueMapper.toYesNo(isTokenExists))
        parameters.put("credentials_exist", AnalyticsValueMapper.toYesNo(hasCredentials))
    }
}
