package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Single;

import via.rider.activities.BaseRiderActivity;
import via.rider.components.payment.creditcard.CreditCardFormData;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.DeviceData;
import via.rider.frontend.entity.payment.PaymentClientData;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;

/**
 * A payment service provider as the payment screens use it: it gets ready, says which payment
 * methods it takes and whether one can be added, turns a card or bank account into the string
 * the server stores, makes payment nonces and runs the 3DS check. Operations it does not offer
 * end in {@link PaymentMethodNotSupportedException}. {@link PaymentProviderFactory} picks one.
 */
public interface PaymentProvider {

    Completable initialize(BaseRiderActivity applicationContext);

    Single<String> getPaymentString(BaseRiderActivity applicationContext, PaymentMethodType type, CreditCardFormData creditCardFormData,
                                    BankTransferInfo bankTransferInfo, Single<PaymentClientData> paymentClientData);

    PaymentIdType getPaymentIdType(PaymentMethodType methodType);

    Single<Boolean> canAddPaymentMethod(BaseRiderActivity applicationContext, PaymentMethodType type, Single<PaymentClientData> paymentClientData);

    Single<String> connect(BaseRiderActivity applicationContext, String accessCode, ThreeDsAnalyticsLogger threeDsAnalyticsLogger,
                           Single<PaymentClientData> paymentClientData, boolean emvValidation);

    Single<EncryptedCardDetails> getEncryptedCreditCard(BaseRiderActivity applicationContext, CreditCardFormData creditCardFormData,
                                                        Single<PaymentClientData> paymentClientData);

    Single<DeviceData> getPaymentMethodDetails(BaseRiderActivity applicationContext, String connectAccessCode);

    boolean isPaymentMethodSupported(@NonNull PaymentMethodType paymentMethodType);

    Single<String> requestPaymentNonce(BaseRiderActivity applicationContext, PaymentRequest paymentRequest, PaymentMethodType methodType,
                                       Single<PaymentClientData> paymentClientData);

    PaymentProviderType getProviderType();

    Single<Boolean> isEnabled(Single<PaymentClientData> paymentClientData);

    /**
     * Whether the 3DS request is to clear the device data, decided from the payment client data.
     * Providers that run no 3DS check of their own keep it.
     */
    default Single<Boolean> isClearDeviceData(Single<PaymentClientData> paymentClientData) {
        return Single.just(false);
    }

    /**
     * The provider as the server names it ("payment_provider"): its type's name.
     */
    default String getProviderId() {
        return getProviderType().name();
    }
}
