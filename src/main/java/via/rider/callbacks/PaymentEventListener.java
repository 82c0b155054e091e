/*
 * Single callback that delivers a PaymentEvent from payment history to its implementer.
 */
package via.rider.callbacks;

import via.rider.frontend.entity.history.PaymentEvent;

public interface PaymentEventListener {
    void onPaymentEvent(PaymentEvent event);
}
