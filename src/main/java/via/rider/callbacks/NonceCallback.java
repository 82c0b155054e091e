package via.rider.callbacks;

import via.rider.frontend.entity.payment.NonceDetails;

/**
 * Result of a payment nonce request: the rider cancelled it, a nonce was created, or it failed.
 */
public interface NonceCallback {

    void onCancel();

    void onNonceCreated(NonceDetails nonceDetails);

    void onError(Throwable throwable);
}
