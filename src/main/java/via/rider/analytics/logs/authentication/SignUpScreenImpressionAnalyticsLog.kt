/*
 * Logs a view of the sign-up screen as a Navigation event with the sign-up type and the entry
 * point's value; the entry point may not be null.
 */
package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class SignUpScreenImpressionAnalyticsLog(
    paymentMethodAccessFromScreen: String?,
    signUpType: String?,
    entryPoint: LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint
) : AnalyticsEvent() {

    /**
     * Passes null as the payment screen, so the init block adds no
     * payment_method_access_from_screen key at all, rather than a null value.
     */
    constructor(
        signUpType: String?,
        entryPoint: LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint
    ) : this(null, signUpType, entryPoint)

    override fun getType(): String = MParticle.EventType.Navigation.toString()

    override fun getName(): String = "sign_up_screen_impression"

    init {
        // The payment screen is sent only for accounts created from the payment flow.
        paymentMethodAccessFromScreen?.let { parameters.put("payment_method_access_from_screen", it) }
        parameters.put("sign_up_type", signUpType)
        parameters.put("access_from_screen", entryPoint.value)
    }
}
