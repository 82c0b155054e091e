package via.rider.components.braintree;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.d;
import com.braintreepayments.api.t.b;
import com.braintreepayments.api.t.c;
import com.braintreepayments.api.t.g_2;
import com.braintreepayments.api.t.l_2;
import com.braintreepayments.api.t.n;

import java.util.List;

import via.rider.callbacks2.PaymentNonceCallback;
import via.rider.infra.logging.ViaLogger;

/**
 * Funnels every callback it implements into the two PaymentNonceCallback methods, so a caller only
 * registers one listener. Events that arrive before setListener is called are dropped.
 */
public final class BraintreeListener implements PaymentNonceCallback, l_2, g_2, b, n, c{


  private static final ViaLogger logger = ViaLogger.getLogger(BraintreeListener.class);

  private PaymentNonceCallback listener;

  @CallSuper
  @Override
  public void e(d configuration) {
    logger.debug("Braintree: onConfigurationFetched()");
  }

  /**
   * Forwards the nonce with a null status.
   */
  @Override
  public void S(PaymentMethodNonce paymentMethodNonce) {
    logger.debug("Braintree: onPaymentMethodNonceCreated()");
    onPaymentNonce(paymentMethodNonce, null);
  }

  @CallSuper
  @Override
  public void o(List<PaymentMethodNonce> paymentMethodNonces) {
    logger.debug("Braintree: onPaymentMethodNoncesUpdated()");
  }

  /**
   * Forwards with a null request code, so the receiver can tell this apart from the path that has
   * a request code but no exception.
   */
  @CallSuper
  @Override
  public void onError(Exception e) {
    logger.error("Braintree: error listener: " + e.getLocalizedMessage());
    onError(e, null);
  }

  /**
   * Forwards a null exception together with the request code.
   */
  @CallSuper
  @Override
  public void w(int requestCode) {
    logger.debug("Braintree: onCancel(), request code = " + requestCode);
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
   * Holds only one listener. A later call replaces the earlier one.
   */
  public void setListener(@NonNull PaymentNonceCallback<? extends PaymentMethodNonce> listener) {
    this.listener = listener;
  }
}
