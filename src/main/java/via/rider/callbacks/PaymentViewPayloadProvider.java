/*
 * Supplies a PaymentViewPayload on demand to whatever needs payment view data.
 */
package via.rider.callbacks;

import via.rider.statemachine.payload.PaymentViewPayload;

public interface PaymentViewPayloadProvider {
    PaymentViewPayload getPaymentViewPayload();
}
