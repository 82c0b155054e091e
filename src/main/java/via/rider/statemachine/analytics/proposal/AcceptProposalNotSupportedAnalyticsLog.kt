/*
 * Sends one BookRideFailed analytics entry, with the Transaction type, when the rider presses the
 * negative button on the announcement for an unsupported payment method.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when booking failed because the payment method is not supported and the rider dismissed the offer to change it.
 */
@AutoEventAnalytics(events = [AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent::class])
class AcceptProposalNotSupportedAnalyticsLog : EventAnalyticsLog<AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent) {
        // The reason is fixed, which sets these failures apart from others reported as
        // BookRideFailed.
        addParameter("reason", "payment_method_not_supported")
        // Added only when the event has a payload and that payload has a message.
        event.payload?.message?.let { addParameter("error_message", it) }
    }

    /**
     * A fixed name, shared with the other booking failures, so the reason parameter is what tells
     * them apart.
     */
    override fun getName(previousState: State<*>, event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent): String = "BookRideFailed"

    override fun getType(): String = MParticle.EventType.Transaction.toString()
}
