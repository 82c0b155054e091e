package via.rider.callbacks2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braintreepayments.api.models.PaymentMethodNonce;

/**
 * An interface to define logic that occurs when Braintree returns a {@link PaymentMethodNonce} to
 * the client or gives an error.
 *
 * @param <NonceType> A {@link PaymentMethodNonce} subclass.
 */
public interface PaymentNonceCallback<NonceType extends PaymentMethodNonce> {

    /**
     * The nonce is never null, but paymentProvider may be, so handlers must not rely on it.
     */
    void onPaymentNonce(@NonNull NonceType paymentMethodNonce, @Nullable String paymentProvider);

    /**
     * Both arguments may be null, so a handler must not assume it has an exception or a request
     * id.
     */
    void onError(@Nullable Exception exception, @Nullable Integer startActivityRequestId);
}
