/*
 * Logs a view of the login screen as a Navigation event with the sign-up type and the screen it
 * was opened from. A null entry point is sent as Unavailable's value, so access_from_screen always
 * carries one of the enum's strings.
 */
package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class LoginScreenImpressionAnalyticsLog(
    signUpType: String?,
    entryPoint: LoginScreenEntryPoint?
) : AnalyticsEvent() {

    /**
     * The screen the login screen was opened from; passed between activities as a Serializable
     * extra.
     */
    enum class LoginScreenEntryPoint(val value: String) {
        WelcomeScreen("welcome_screen"),
        LoginScreen("login_screen"),
        PhoneNumberScreen("phone_number_screen"),
        SignUp("sign_up"),
        SmsVerification("sms_verification"),
        /**
         * Sent when no entry point is given, here and in SignUpStartAnalyticsLog.
         */
        Unavailable("unavailable")
    }

    override fun getType(): String = MParticle.EventType.Navigation.toString()

    override fun getName(): String = "login_screen_impression"

    init {
        parameters.put("sign_up_type", signUpType)
        parameters.put("access_from_screen", (entryPoint ?: LoginScreenEntryPoint.Unavailable).value)
    }
}
