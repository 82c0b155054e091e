/*
 * Payment provider for the generic wallet type that does no card or nonce work of its own.
 * Initialization completes at once. The payment-string, connect, card-encryption and nonce
 * operations all emit PaymentMethodNotSupportedException instead of a value. canAddPaymentMethod
 * answers true for any type. One shared instance is created lazily by getInstance, and
 * PaymentProviderFactory hands it out for both the GENERIC_WALLET and GENERIC_PAYMENT_PROVIDER
 * types. isEnabled and isPaymentMethodSupported both report false, and getPaymentMethodDetails
 * only echoes back the access code it receives.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Single;

import via.rider.activities.BaseRiderActivity;
import via.rider.components.payment.creditcard.CreditCardFormData;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentClientData;
import via.rider.frontend.entity.payment.DeviceData;
import via.rider.infra.logging.ViaLogger;

public class GenericWalletPaymentProvider implements PaymentProvider {
    /**
     * Lazily created shared instance; once set, it is kept for the life of the process.
     */
    private static GenericWalletPaymentProvider instance;

    private static final ViaLogger logger = ViaLogger.getLogger(GenericWalletPaymentProvider.class);

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GenericWalletPaymentProvider getInstance() {
        if (instance == null) {
            instance = new GenericWalletPaymentProvider();
        }

        return instance;
    }

    @Override
    public Completable initialize(BaseRiderActivity applicationContext) {
        // Nothing needs setting up, so subscribers see completion immediately.
        return Completable.complete();
    }

    @Override
    public Single<String> getPaymentString(BaseRiderActivity applicationContext, PaymentMethodType type, CreditCardFormData creditCardFormData,
                                      BankTransferInfo bankTransferInfo, Single<PaymentClientData> paymentClientData) {
        logger.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error", type));

        // The failure is emitted through the Single rather than thrown, so callers deal with the
        // unsupported case in their error consumer.
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType methodType) {
        // NONE for every method type; the argument is not read.
        return PaymentIdType.NONE;
    }

    @Override
    public Single<Boolean> canAddPaymentMethod(BaseRiderActivity applicationContext, PaymentMethodType type, Single<PaymentClientData> paymentClientData) {
        logger.debug("canAddPaymentMethod start");
        logger.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", type));
        // True whatever the type and without reading the client data, unlike
        // OpalConnectPaymentProvider, which also checks the rider's profile.
        return Single.just(true);
    }

    @Override
    public Single<String> connect(BaseRiderActivity applicationContext, String accessCode, ThreeDsAnalyticsLogger threeDsAnalyticsLogger, Single<PaymentClientData> paymentClientData, boolean emvValidation) {
        logger.error("Generic Wallet Provider connect should NOT ask for 3ds verification");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(BaseRiderActivity applicationContext, CreditCardFormData creditCardFormData, Single<PaymentClientData> paymentClientData) {
        logger.error("getEncryptedCreditCard was called unexpectedly!!  not supported by GENERIC WALLET!!");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public Single<DeviceData> getPaymentMethodDetails(BaseRiderActivity applicationContext, String connectAccessCode) {
        // The access code becomes the first DeviceData field and the other two stay null; for
        // example, code "abc" gives DeviceData("abc", null, null).
        return Single.just(new DeviceData(connectAccessCode, null, null));
    }

    @Override
    public boolean isPaymentMethodSupported(@NonNull PaymentMethodType paymentMethodType) {
        // Reports every method type as unsupported.
        return false;
    }

    @Override
    public Single<String> requestPaymentNonce(BaseRiderActivity applicationContext, PaymentRequest paymentRequest, PaymentMethodType methodType, Single<PaymentClientData> paymentClientData) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by GENERIC WALLET!!");
        return Single.error(new PaymentMethodNotSupportedException());
    }
    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.GENERIC_WALLET;
    }

    @Override
    public Single<Boolean> isEnabled(Single<PaymentClientData> paymentClientData) {
        // Emits false without reading the client data, so this provider reports itself disabled.
        return Single.just(false);
    }
}
