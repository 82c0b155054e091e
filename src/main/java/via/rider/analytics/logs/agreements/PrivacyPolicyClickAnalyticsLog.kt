/*
 * Names the privacy policy click log; the base class sets its type and entry point.
 */
package via.rider.analytics.logs.agreements

class PrivacyPolicyClickAnalyticsLog(entryPoint: EntryPoint) : BaseLegalAgreementsAnalyticsLog(entryPoint) {
    override fun getName(): String = "privacy_policy_click"
}
