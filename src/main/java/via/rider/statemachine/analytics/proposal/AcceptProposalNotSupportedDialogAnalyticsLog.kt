/*
 * Reports the negative button of the payment-method-not-supported error announcement as a
 * Navigation analytics event named payment_method_not_supported_dialog_click, with one parameter
 * saying the rider dismissed it.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the rider dismisses the payment-method-not-supported dialog.
 */
@AutoEventAnalytics(events = [AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent::class])
class AcceptProposalNotSupportedDialogAnalyticsLog : EventAnalyticsLog<AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent) {
        // A fixed value: neither the previous state nor the event's payload is read.
        addParameter("action", "dismiss")
    }

    override fun getName(previousState: State<*>, event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent): String = "payment_method_not_supported_dialog_click"

    /**
     * The mParticle event type is sent as its string form.
     */
    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
