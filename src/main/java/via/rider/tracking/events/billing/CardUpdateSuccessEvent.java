/*
 * Logs a successful update of an existing payment method. It carries exactly the parameters of the
 * billing result log, filled by the parent's sixteen-argument constructor. Only the name differs,
 * and the type stays Transaction.
 */
package via.rider.tracking.events.billing;

import java.util.List;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.tracking.logs.billing.BillingAnalyticsLog;

/**
 * An existing payment method was updated: the billing result with its own name.
 */
public class CardUpdateSuccessEvent extends BillingAnalyticsLog {

    public CardUpdateSuccessEvent(boolean isClickedFromPaymentPicker, boolean isCommuterBenefit, String status,
                                  String origin, String errorType, String errorMessage, String cardId,
                                  String voucherCode, String screen, List<PaymentMethodInfo> paymentMethods,
                                  PaymentMethodInfo info, boolean paymentReady, AccessFromScreenEnum accessFromScreen,
                                  boolean isWebRedirect, boolean hasBillingDetails, String billingDetails) {
        // Order must match the parent constructor exactly. Many neighbouring arguments are Strings
        // or booleans, so a swap still compiles but files values under the wrong keys.
        super(isClickedFromPaymentPicker, isCommuterBenefit, status, origin, errorType, errorMessage, cardId,
                voucherCode, screen, paymentMethods, info, paymentReady, accessFromScreen, isWebRedirect,
                hasBillingDetails, billingDetails);
    }

    @Override
    public String getName() {
        return "card_update_success";
    }
}
