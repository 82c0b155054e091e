/*
 * Adapts the Braintree SDK's separate callbacks to one PaymentNonceCallback delegate. A created
 * nonce goes on to onPaymentNonce with a null status, an SDK error goes to onError with a null
 * request code, and a cancel goes to onError with a null exception. Configuration fetches and
 * nonce-list updates are only logged. Call setListener before results arrive, because while no
 * delegate is set, every forwarded event is dropped.
 */
package via.rider.components.braintree;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.Configuration;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.ConfigurationListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.interfaces.PaymentMethodNoncesUpdatedListener;

import java.util.List;

import via.rider.callbacks2.PaymentNonceCallback;
import via.rider.infra.logging.ViaLogger;

public final class BraintreeListener implements PaymentNonceCallback, PaymentMethodNonceCreatedListener, ConfigurationListener, BraintreeCancelListener, PaymentMethodNoncesUpdatedListener, BraintreeErrorListener{


  private static final ViaLogger logger = ViaLogger.getLogger(BraintreeListener.class);

  /**
   * Delegate that receives forwarded events; it stays null until setListener is called, and the
   * two forwarding methods skip it while it is null.
   */
  private PaymentNonceCallback listener;

  @CallSuper
  @Override
  public void onConfigurationFetched(Configuration configuration) {
    logger.debug("Braintree: onConfigurationFetched()");
  }

  @Override
  public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
    logger.debug("Braintree: onPaymentMethodNonceCreated()");
    // The SDK callback carries no status, so null is passed on.
    onPaymentNonce(paymentMethodNonce, null);
  }

  @CallSuper
  @Override
  public void onPaymentMethodNoncesUpdated(List<PaymentMethodNonce> paymentMethodNonces) {
    logger.debug("Braintree: onPaymentMethodNoncesUpdated()");
  }

  @CallSuper
  @Override
  public void onError(Exception e) {
    logger.error("Braintree: error listener: " + e.getLocalizedMessage());
    // A non-null exception with a null request code tells the delegate this was a failure rather
    // than a cancel.
    onError(e, null);
  }

  @CallSuper
  @Override
  public void onCancel(int requestCode) {
    logger.debug("Braintree: onCancel(), request code = " + requestCode);
    // A cancel reaches the delegate as a null exception plus the request code, so the delegate can
    // tell it apart from the error path above.
    onError(null, requestCode);
  }

  @Override
  public void onError(@Nullable Exception e, @Nullable Integer requestCode) {
    if (listener != null) {
      listener.onError(e, requestCode);
    }
  }

  @Override
  public void onPaymentNonce(@NonNull PaymentMethodNonce paymentMethodNonce, @Nullable String status) {
    if (listener != null) {
      listener.onPaymentNonce(paymentMethodNonce, status);
    }
  }

  /**
   * Replaces any earlier delegate; only one receives events at a time.
   */
  public void setListener(@NonNull PaymentNonceCallback<? extends PaymentMethodNonce> listener) {
    this.listener = listener;
  }
}
