/*
 * Payment provider for the OPAL_CONNECT type whose only real decision is whether a payment method
 * may be added. WALLET is allowed only while the rider's profile has no payment method of that
 * type, and every other type is refused. Card encryption, nonce requests, payment strings and
 * connect all emit PaymentMethodNotSupportedException. Initialization completes immediately and
 * getPaymentMethodDetails echoes back the access code. One shared instance is created lazily by
 * getInstance, and isEnabled and isPaymentMethodSupported both report false.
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
import via.rider.util.ProfileUtils;

public class OpalConnectPaymentProvider implements PaymentProvider {
    /**
     * Lazily created shared instance returned by getInstance and by PaymentProviderFactory for
     * OPAL_CONNECT.
     */
    private static OpalConnectPaymentProvider instance;

    /**
     * Instance field rather than static, but since only the shared instance is handed out there is
     * in practice one logger.
     */
    private ViaLogger logger = ViaLogger.getLogger(OpalConnectPaymentProvider.class);

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static OpalConnectPaymentProvider getInstance() {
        if (instance == null) {
            instance = new OpalConnectPaymentProvider();
        }

        return instance;
    }

    @Override
    public Completable initialize(BaseRiderActivity applicationContext) {
        return Completable.complete();
    }

    @Override
    public Single<String> getPaymentString(BaseRiderActivity applicationContext, PaymentMethodType type, CreditCardFormData creditCardFormData,
                                      BankTransferInfo bankTransferInfo, Single<PaymentClientData> paymentClientData) {
        logger.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error", type));

        // Emitted as an error rather than thrown, so the caller's error consumer receives the
        // unsupported case.
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType methodType) {
        // NONE regardless of the method type passed.
        return PaymentIdType.NONE;
    }

    @Override
    public Single<Boolean> canAddPaymentMethod(BaseRiderActivity applicationContext, PaymentMethodType type, Single<PaymentClientData> paymentClientData) {
        logger.debug("canAddPaymentMethod start");

        // Switching on an enum reads its value, so a null type would throw here before any Single
        // is returned.
        switch (type) {
            case WALLET: {
                // True only when the profile holds no WALLET method yet, which limits a rider to
                // one. For example, a profile that already has a wallet gives false.
                boolean canAddPaymentMethod = !ProfileUtils.hasPaymentMethodOfType(type);
                logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", type, canAddPaymentMethod));
                return Single.just(canAddPaymentMethod);
            }

            default: {
                logger.debug(String.format("canAddPaymentMethod, type is %s, return false", type));
                // Every type other than WALLET is refused.
                return Single.just(false);
            }
        }
    }

    @Override
    public Single<String> connect(BaseRiderActivity applicationContext, String accessCode, ThreeDsAnalyticsLogger threeDsAnalyticsLogger, Single<PaymentClientData> paymentClientData, boolean emvValidation) {
        logger.error("Opal connect should NOT ask for 3ds verification");
        // Connect is not part of this provider's flow, so it is logged as an error and reported as
        // unsupported.
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(BaseRiderActivity applicationContext, CreditCardFormData creditCardFormData, Single<PaymentClientData> paymentClientData) {
        logger.error("getEncryptedCreditCard was called unexpectedly!!  not supported by Opal Connect!!");
        // Card encryption is not offered; the caller receives PaymentMethodNotSupportedException.
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public Single<DeviceData> getPaymentMethodDetails(BaseRiderActivity applicationContext, String connectAccessCode) {
        // Wraps the access code as the first DeviceData field and leaves the other two null.
        return Single.just(new DeviceData(connectAccessCode, null, null));
    }

    @Override
    public boolean isPaymentMethodSupported(@NonNull PaymentMethodType paymentMethodType) {
        // Reports every method type as unsupported, even WALLET, which canAddPaymentMethod can
        // allow.
        return false;
    }

    @Override
    public Single<String> requestPaymentNonce(BaseRiderActivity applicationContext, PaymentRequest paymentRequest, PaymentMethodType methodType, Single<PaymentClientData> paymentClientData) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by Opal Connect!!");
        // Nonce requests are not offered; the failure goes to the caller's error consumer.
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.OPAL_CONNECT;
    }
    @Override
    public Single<Boolean> isEnabled(Single<PaymentClientData> paymentClientData) {
        // Emits false without reading the client data.
        return Single.just(false);
    }
}
