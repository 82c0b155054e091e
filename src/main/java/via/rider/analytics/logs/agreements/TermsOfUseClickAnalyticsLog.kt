/*
 * Names the terms of use click log; the base class sets its type and entry point.
 */
package via.rider.analytics.logs.agreements

class TermsOfUseClickAnalyticsLog(entryPoint: EntryPoint) : BaseLegalAgreementsAnalyticsLog(entryPoint) {
    override fun getName(): String = "terms_of_use_click"
}
