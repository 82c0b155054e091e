package via.rider.components.payment.addpaymentmethod;

import android.view.View;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.payment.PaymentMethodInfo;

/**
 * The screen behind AvailablePaymentMethodsView: told which payment method the rider picked (or
 * unpicked) and when the rider taps save.
 */
public interface AddPaymentMethodListener {

    /**
     * @param isActive true when the method became the selected one, false when it was deselected.
     */
    void onPaymentMethodSelected(@NonNull PaymentMethodInfo info, boolean isActive);

    void onSaveBilling(View view);
}
