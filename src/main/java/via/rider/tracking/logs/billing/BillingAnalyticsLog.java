package via.rider.tracking.logs.billing;

import com.mparticle.MParticle;

import java.util.List;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.helpers.AnalyticsValueMapper;
import via.rider.analytics.helpers.ProfileAnalyticsMapper;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.tracking.AnalyticsEvent;

/**
 * The result of adding or updating a payment method: its status, where the result came from, the
 * error if any, the card or voucher concerned and the screen the billing flow was opened from.
 */
public class BillingAnalyticsLog extends AnalyticsEvent {

    /**
     * @param paymentDetails    the payment type (or voucher code) the flow ended with
     * @param isFlagged         whether saving the method was requested (or the web redirect taken)
     * @param hasBillingDetails whether the billing details (zip) were given
     * @param billingDetails    the billing details, "null" when missing
     */
    public BillingAnalyticsLog(boolean isClickedFromPaymentPicker, boolean isCommuterBenefit, String status,
                               String origin, String errorType, String errorMessage, String cardDetails,
                               String screen, AccessFromScreenEnum accessFromScreen, String paymentDetails,
                               boolean isFlagged, boolean hasBillingDetails, String billingDetails) {
        putCommon(isClickedFromPaymentPicker, isCommuterBenefit, status, origin, errorType, errorMessage,
                cardDetails, screen, accessFromScreen);
        parameters.put("payment_details", paymentDetails);
        parameters.put("is_flagged", toYesNo(isFlagged));
        parameters.put("has_billing_details", toYesNo(hasBillingDetails));
        parameters.put("billing_details", billingDetails);
    }

    /**
     * @param paymentMethods the rider's payment methods when the flow ended (may be null)
     * @param info           the payment method added or updated (may be null)
     * @param paymentReady   whether the card form was ready for a scan
     * @param isWebRedirect  whether the flow went through a web redirect
     */
    public BillingAnalyticsLog(boolean isClickedFromPaymentPicker, boolean isCommuterBenefit, String status,
                               String origin, String errorType, String errorMessage, String cardDetails,
                               String voucherCode, String screen, List<PaymentMethodInfo> paymentMethods,
                               PaymentMethodInfo info, boolean paymentReady, AccessFromScreenEnum accessFromScreen,
                               boolean isWebRedirect, boolean hasBillingDetails, String billingDetails) {
        putCommon(isClickedFromPaymentPicker, isCommuterBenefit, status, origin, errorType, errorMessage,
                cardDetails, screen, accessFromScreen);
        parameters.put("voucher_code", voucherCode);
        putPaymentMethods(this, paymentMethods, info, paymentReady);
        parameters.put("is_web_redirect", toYesNo(isWebRedirect));
        parameters.put("has_billing_details", toYesNo(hasBillingDetails));
        parameters.put("billing_details", billingDetails);
    }

    private void putCommon(boolean isClickedFromPaymentPicker, boolean isCommuterBenefit, String status,
                           String origin, String errorType, String errorMessage, String cardDetails,
                           String screen, AccessFromScreenEnum accessFromScreen) {
        parameters.put("is_clicked_from_payment_picker", toYesNo(isClickedFromPaymentPicker));
        parameters.put("is_commuter_benefit", toYesNo(isCommuterBenefit));
        parameters.put("status", status);
        parameters.put("origin", origin);
        parameters.put("error_type", errorType);
        parameters.put("error_message", errorMessage);
        parameters.put("card_details", cardDetails);
        parameters.put("screen", screen);
        parameters.put("access_from_screen", accessFromScreen != null ? accessFromScreen.getValue() : null);
    }

    /**
     * Puts the payment method types the rider holds, the type of the method concerned and whether
     * the form was ready, as the billing events share them.
     */
    public static void putPaymentMethods(AnalyticsEvent event, List<PaymentMethodInfo> paymentMethods,
                                         PaymentMethodInfo info, boolean paymentReady) {
        event.addParameter("payment_methods", ProfileAnalyticsMapper.paymentMethodTypes(paymentMethods).toString());
        event.addParameter("payment_method_type",
                info != null && info.getPaymentMethodType() != null ? info.getPaymentMethodType().name() : null);
        event.addParameter("payment_ready", toYesNo(paymentReady));
    }

    protected static String toYesNo(boolean value) {
        return AnalyticsValueMapper.toYesNo(value);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getName() {
        return "billing_result";
    }
}
