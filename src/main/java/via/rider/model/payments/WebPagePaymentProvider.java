/*
 * Shared base for providers whose card entry happens outside the app. Credit card is the only
 * payment method it reports as addable. Every in-app operation (tokenizing, encryption, nonces,
 * 3DS) logs which page handles it and then fails with PaymentMethodNotSupportedException. The
 * subclasses shown pass only a page name, used in log lines, and the provider type they report;
 * they override nothing. initialize, isEnabled and getPaymentMethodDetails answer at once without
 * reading the client data.
 */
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
import via.rider.infra.logging.ViaLogger;

/**
 * A provider whose cards are entered on the provider's own page (the web verification screen), so
 * the card never passes through the app. A card can be added; tokenizing, encrypting, nonces, 3DS
 * and payment strings in the app are refused with PaymentMethodNotSupportedException.
 */
public abstract class WebPagePaymentProvider implements PaymentProvider {

    /**
     * The logger is per instance and named after the runtime class, so log lines show the concrete
     * provider, e.g. AdyenPaymentProvider, rather than this base.
     */
    private final ViaLogger logger = ViaLogger.getLogger(getClass());
    /**
     * Used only in log messages.
     */
    private final String pageName;
    private final PaymentProviderType providerType;

    protected WebPagePaymentProvider(String pageName, PaymentProviderType providerType) {
        this.pageName = pageName;
        this.providerType = providerType;
    }

    @Override
    public Completable initialize(BaseRiderActivity applicationContext) {
        return Completable.complete();
    }

    @Override
    public Single<String> getPaymentString(BaseRiderActivity applicationContext, PaymentMethodType type, CreditCardFormData creditCardFormData,
                                           BankTransferInfo bankTransferInfo, Single<PaymentClientData> paymentClientData) {
        logger.debug("getPaymentString: " + type + " is entered on the " + pageName + " page, not in the app");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType methodType) {
        return PaymentIdType.NONE;
    }

    @Override
    public Single<Boolean> canAddPaymentMethod(BaseRiderActivity applicationContext, PaymentMethodType type, Single<PaymentClientData> paymentClientData) {
        // Calling equals on the constant keeps a null type from throwing; null or any type other
        // than credit card gives false.
        boolean canAdd = PaymentMethodType.CREDIT_CARD.equals(type);
        logger.debug("canAddPaymentMethod: " + type + " -> " + canAdd);
        return Single.just(canAdd);
    }

    @Override
    public Single<String> connect(BaseRiderActivity applicationContext, String accessCode, ThreeDsAnalyticsLogger threeDsAnalyticsLogger,
                                  Single<PaymentClientData> paymentClientData, boolean emvValidation) {
        // Logged at error level, as are getEncryptedCreditCard and requestPaymentNonce, while
        // getPaymentString logs only at debug.
        logger.error("connect: the " + pageName + " page runs its own card check");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(BaseRiderActivity applicationContext, CreditCardFormData creditCardFormData,
                                                               Single<PaymentClientData> paymentClientData) {
        logger.error("getEncryptedCreditCard: cards are entered on the " + pageName + " page");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public Single<DeviceData> getPaymentMethodDetails(BaseRiderActivity applicationContext, String connectAccessCode) {
        // Passes the access code through with no device metadata; the Braintree provider adds a
        // PayPal client metadata id here instead.
        return Single.just(new DeviceData(connectAccessCode, null, null));
    }

    @Override
    public boolean isPaymentMethodSupported(@NonNull PaymentMethodType paymentMethodType) {
        // Nothing is handled in the app (so no 3DS is asked of it).
        return false;
    }

    @Override
    public Single<String> requestPaymentNonce(BaseRiderActivity applicationContext, PaymentRequest paymentRequest, PaymentMethodType methodType,
                                              Single<PaymentClientData> paymentClientData) {
        logger.error("requestPaymentNonce: not offered by " + pageName);
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public PaymentProviderType getProviderType() {
        // Returns the type given by the subclass constructor, so the default getProviderId gives
        // that type's name.
        return providerType;
    }

    @Override
    public Single<Boolean> isEnabled(Single<PaymentClientData> paymentClientData) {
        return Single.just(true);
    }
}
