package via.rider.interfaces;

import androidx.annotation.Nullable;

import io.reactivex.disposables.Disposable;
import via.rider.frontend.entity.payment.NonceDetails;

/**
 * Progress of a payment nonce request made for another component: started, done (the nonce, or
 * null when no payment was needed) or failed.
 */
public interface PaymentCallback {

    void onStart(Disposable disposable);

    void onSuccess(@Nullable NonceDetails nonceDetails);

    void onError(Throwable throwable);
}
