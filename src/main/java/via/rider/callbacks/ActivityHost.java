package via.rider.callbacks;

import android.graphics.Bitmap;
import android.view.LayoutInflater;

import via.rider.activities.BaseRiderActivity;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.interfaces.PaymentCallback;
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

    BaseRiderActivity getActivity();
}
