/*
 * Records a successful signup rider-info step as an analytics event carrying two parameters, the
 * flow type and the login entry point.
 */
package via.rider.analytics.logs.authentication

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class SignupRiderInfoSuccessAnalyticsLog(
    flowType: String?,
    entryPoint: LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint
) : AnalyticsEvent() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "signup_rider_info_success"

    init {
        parameters.put("flow_type", flowType)
        // The entry point is stored by its value property, not by its enum name.
        parameters.put("access_from_screen", entryPoint.value)
    }
}
