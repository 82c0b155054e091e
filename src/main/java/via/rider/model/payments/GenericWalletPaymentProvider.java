package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.a;
import io.reactivex.w;

import via.rider.activities.DefaultLocations;
import via.rider.components.payment.creditcard.CreditCardFormData;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentClientData;
import via.rider.frontend.entity.payment.DeviceData;
import via.rider.infra.logging.ViaLogger;

/**
 * Provider that allows adding any payment method type, yet reports no type as supported and itself
 * as disabled. Every card, nonce, 3DS and payment-string call ends in
 * PaymentMethodNotSupportedException.
 */
public class GenericWalletPaymentProvider implements PaymentProvider {
    private static GenericWalletPaymentHandler instance;

    private static final ViaLogger logger = ViaLogger.getLogger(GenericWalletPaymentHandler.class);

    /**
     * Created on the first call and reused afterwards; the null check is not synchronized.
     */
    public static GenericWalletPaymentHandler getInstance() {
        if (instance == null) {
            instance = new GenericWalletPaymentHandler();
        }

        return instance;
    }

    @Override
    public a initialize(DefaultLocations applicationContext) {
        return a.e();
    }

    @Override
    public w<String> getPaymentString(DefaultLocations applicationContext, PaymentMethodType type, CreditCardFormData creditCardFormData,
                                      BankTransferInfo bankTransferInfo, w<PaymentClientData> paymentClientData) {
        logger.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error", type));

        return w.m(new PaymentMethodNotSupportedException());
    }

    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType methodType) {
        return PaymentIdType.NONE;
    }

    @Override
    public w<Boolean> canAddPaymentMethod(DefaultLocations applicationContext, PaymentMethodType type, w<PaymentClientData> paymentClientData) {
        logger.debug("canAddPaymentMethod start");
        // Answers true for every type and never checks the profile, unlike the Opal Connect
        // provider.
        logger.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", type));
        return w.t(true);
    }

    @Override
    public w<String> connect(DefaultLocations applicationContext, String accessCode, ThreeDsAnalyticsLogger threeDsAnalyticsLogger, w<PaymentClientData> paymentClientData, boolean emvValidation) {
        logger.error("Generic Wallet Provider connect should NOT ask for 3ds verification");
        return w.m(new PaymentMethodNotSupportedException());
    }

    @Override
    public w<EncryptedCardDetails> getEncryptedCreditCard(DefaultLocations applicationContext, CreditCardFormData creditCardFormData, w<PaymentClientData> paymentClientData) {
        logger.error("getEncryptedCreditCard was called unexpectedly!!  not supported by GENERIC WALLET!!");
        return w.m(new PaymentMethodNotSupportedException());
    }

    @Override
    public w<DeviceData> getPaymentMethodDetails(DefaultLocations applicationContext, String connectAccessCode) {
        // Only the access code is carried; the other two DeviceData fields stay null.
        return w.t(new DeviceData(connectAccessCode, null, null));
    }

    @Override
    public boolean isPaymentMethodSupported(@NonNull PaymentMethodType paymentMethodType) {
        return false;
    }

    @Override
    public w<String> requestPaymentNonce(DefaultLocations applicationContext, PaymentRequest paymentRequest, PaymentMethodType methodType, w<PaymentClientData> paymentClientData) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by GENERIC WALLET!!");
        return w.m(new PaymentMethodNotSupportedException());
    }
    @Override
    public w<Boolean> isEnabled(w<PaymentClientData> paymentClientData) {
        // Always false, whatever paymentClientData holds.
        return w.t(false);
    }
}
