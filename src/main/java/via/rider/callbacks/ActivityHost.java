package via.rider.callbacks;

import android.graphics.Bitmap;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;

import io.reactivex.disposables.Disposable;

import via.rider.activities.BaseRiderActivity;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.interfaces.PaymentCallback;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentRequest;

/**
 * What the map view model needs from the activity hosting it.
 */
public interface ActivityHost {

    void finishActivity();

    LayoutInflater getInflater();

    void setMapStyle(int style);

    void onBitmapReady(Bitmap bitmap);

    void requestPaymentNonce(PaymentRequest request, PaymentAction action, String source, PaymentCallback callback);

    /**
     * The same request told as a nonce callback: a failure the rider cancelled (one with a cancel
     * request code) arrives as onCancel.
     */
    default void requestPaymentNonce(PaymentRequest request, PaymentAction action, String source, NonceCallback callback) {
        requestPaymentNonce(request, action, source, new PaymentCallback() {
            @Override
            public void onStart(Disposable disposable) {
            }

            @Override
            public void onSuccess(@Nullable NonceDetails nonceDetails) {
                callback.onNonceCreated(nonceDetails);
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable instanceof NonceCreationException
                        && ((NonceCreationException) throwable).getCancelRequestCode() != null) {
                    callback.onCancel();
                } else {
                    callback.onError(throwable);
                }
            }
        });
    }

    BaseRiderActivity getActivity();

    /**
     * 1 while a ride is in progress (the toolbar's in-ride view shows), 0 for the regular toolbar.
     */
    void setToolbarMode(int mode);

    /**
     * 0 puts the toolbar back to its regular look (e.g. after a cancelled ride).
     */
    void setIconType(int iconType);
}
