/*
 * Finishes the add or edit payment-method screen. On success it logs a billing analytics event
 * built from the saved card, then returns the response, the original card details and the edit
 * flag to the calling activity as RESULT_OK and closes the screen. On failure it logs the server
 * error to analytics and the logger, hides the progress view, and passes auth errors to
 * AuthErrorHandler while showing an error dialog for every other error. Each card field is read
 * through ObjectUtils.resolveOrElse with a fallback value: false, an empty string, or the text
 * "null" for the billing zip.
 */
package via.rider.model.viewModel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModel;

import via.rider.activities.AuthErrorHandler;
import via.rider.activities.BaseRiderActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.logs.billing.BillingAnalyticsLog;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;

public class CreditCardResultViewModel extends ViewModel{

    public void handleSaveSuccess(BaseRiderActivity defaultLocations, AddEditCreditCardResponse response, boolean isEdit, PaymentMethodDetails paymentMethodDetails,
                                  String paymentType, boolean wasSavePaymentMethodRequested, AccessFromScreenEnum accessFromScreen) {

        // Status "Success" with action "onSuccess" and empty error fields. The zip flag is true
        // only for a non-empty billing zip, and the zip itself falls back to the string "null".
        AnalyticsTracker.getInstance().trackAnalyticsLog(new BillingAnalyticsLog(
                false,
                ObjectUtils.resolveOrElse(
                        () -> response.getCreditCard().isCommuterBenefit(),
                        false),
                "Success",
                "onSuccess",
                "",
                "",
                ObjectUtils.resolveOrElse(
                        () -> response.getCreditCard().getLastFourDigits(),
                        ""),
                "Billing",
                accessFromScreen,
                paymentType,
                wasSavePaymentMethodRequested,
                ObjectUtils.resolveOrElse(
                        () -> !TextUtils.isEmpty(response.getCreditCard().getBillingZip()),
                        false),
                ObjectUtils.resolveOrElse(
                        () -> response.getCreditCard().getBillingZip(),
                        "null")));

        Intent returnIntent = new Intent();

        // Each extra is added only when its value is non-null, while the is-edit flag is always
        // added so the receiver can tell an edit from an add.
        if(response != null) {
            returnIntent.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD", response);
        }
        if(paymentMethodDetails != null) {
            returnIntent.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD", paymentMethodDetails);
        }
        returnIntent.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", isEdit);
        // The activity that started this screen receives RESULT_OK with these extras; finish
        // closes the screen right after.
        defaultLocations.setResult(Activity.RESULT_OK, returnIntent);
        defaultLocations.finish();

    }

    /**
     * Logs the failure, then hides the progress view and reports the error. Unlike the success
     * path, the screen stays open.
     */
    public void trackPaymentError(BaseRiderActivity defaultLocations, APIError error, PaymentMethodForInit paymentMethod,
                                  PaymentMethodInfo paymentMethodType,
                                  View progressBackground, String paymentType, AccessFromScreenEnum accessFromScreenEnum) {

        // The error source is fixed to "server", its message is the frontend error text, and the
        // save-requested flag is fixed to true.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new BillingAnalyticsLog(
                false,
                ObjectUtils.resolveOrElse(() -> paymentMethod.getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), false),
                "Success",
                "onError",
                "server",
                error.getFrontendError(),
                // voucher code for vouchers, empty for any other payment method
                PaymentMethodType.VOUCHER.equals(ObjectUtils.resolveOrElse(() -> paymentMethod.getPaymentMethod(), null)) ?
                        ObjectUtils.resolveOrElse(() -> paymentMethod.getVoucherCode(), "") :
                        "",
                "Billing",
                accessFromScreenEnum,
                paymentType,
                true,
                ObjectUtils.resolveOrElse(
                        () -> !TextUtils.isEmpty(paymentMethod.getCreditCardDetails().getViewableCardDetails().getBillingZip()),
                        false),
                ObjectUtils.resolveOrElse(
                        () -> paymentMethod.getCreditCardDetails().getViewableCardDetails().getBillingZip(),
                        "null")));

        // The progress overlay is hidden before either branch below runs.
        progressBackground.setVisibility(View.GONE);
        // Logged under the activity's class, with its simple name as the message.
        ViaLogger.getLogger(defaultLocations.getClass()).error(defaultLocations.getClass().getSimpleName(), error);
        // Auth errors go to the shared auth handler instead of the generic error dialog.
        if (error instanceof AuthError) {
            AuthErrorHandler.handleAuthError(defaultLocations, (AuthError) error);
        } else {
            defaultLocations.showErrorDialog(error, null);
        }
    }
}
