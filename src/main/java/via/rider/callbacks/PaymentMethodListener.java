/*
 * Payment sheet callbacks: selecting, deleting or editing a PaymentMethodDetails pass that method,
 * while add-method clicks and sheet dismissal take no arguments.
 */
package via.rider.callbacks;

import via.rider.frontend.entity.payment.PaymentMethodDetails;

public interface PaymentMethodListener {
    void onPaymentMethodSelected(PaymentMethodDetails paymentMethod);
    void onAddPaymentMethodClicked();
    void onPaymentSheetDismissed();
    void onPaymentMethodDeleted(PaymentMethodDetails paymentMethod);
    void onPaymentMethodEdited(PaymentMethodDetails paymentMethod);
}
