/*
 * Logs the start of sign-up as an Other event. It sends whether the start came from a deeplink
 * (through AnalyticsValueMapper.toYesNo), the sign-up type and the entry screen. A null entry
 * point is sent as Unavailable's value.
 */
package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.analytics.helpers.AnalyticsValueMapper
import via.rider.tracking.AnalyticsEvent

class SignUpStartAnalyticsLog(
    isFromDeeplink: Boolean,
    signUpType: String?,
    entryPoint: LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint?
) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "sign_up_start"

    init {
        parameters.put("from_deeplink", AnalyticsValueMapper.toYesNo(isFromDeeplink))
        parameters.put("sign_up_type", signUpType)
        parameters.put("access_from_screen", (entryPoint ?: LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.Unavailable).value)
    }
}
