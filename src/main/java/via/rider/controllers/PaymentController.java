package via.rider.controllers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import via.rider.activities.BasePaymentActivity;
import via.rider.app.provider.AppRepositories;
import via.rider.components.payment.creditcard.CreditCardFormData;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.CreditCardDetails;
import via.rider.frontend.entity.payment.DeviceData;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.payment.PaymentClientData;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.Optional;
import via.rider.model.payments.BankTransferInfo;
import via.rider.model.payments.PaymentProvider;
import via.rider.model.payments.PaymentProviderFactory;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.ThreeDsAnalyticsLogger;
import via.rider.util.ProfileUtils;

/**
 * The payment steps of BasePaymentActivity, each done by the payment provider of the method
 * involved: which offered methods can be added, device data, payment nonces, the 3DS check, and
 * the payment method as the server stores it. Every result comes from the provider (and through
 * it from the payment service); nothing is assumed paid here.
 */
public class PaymentController {

    private static final ViaLogger logger = ViaLogger.getLogger(PaymentController.class);

    /**
     * Keeps the offered methods that their provider lets the rider add. The payment client data a
     * provider may need for that is requested only if the provider reads it.
     */
    public Single<List<PaymentMethodInfo>> filterAvailablePaymentMethods(@NonNull BasePaymentActivity activity,
                                                                         @NonNull GetAvailablePaymentMethodsResponse response,
                                                                         @Nullable String orderIdToBeCredited,
                                                                         boolean isCredentialsRequired,
                                                                         boolean isWebVerificationRequired) {
        List<PaymentMethodInfo> offered = response.getPaymentMethods() != null
                ? response.getPaymentMethods() : new ArrayList<>();
        logger.debug("filterAvailablePaymentMethods: " + offered.size() + " offered, web verification required = "
                + isWebVerificationRequired);

        return Observable.fromIterable(offered)
                .concatMapSingle(info -> canAdd(activity, info, orderIdToBeCredited, isCredentialsRequired)
                        .map(canAdd -> canAdd ? Optional.of(info) : Optional.<PaymentMethodInfo>empty()))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .toList();
    }

    private Single<Boolean> canAdd(@NonNull BasePaymentActivity activity, @NonNull PaymentMethodInfo info,
                                   @Nullable String orderId, boolean isCredentialsRequired) {
        PaymentMethodType type = info.getPaymentMethodType();
        if (type == null) {
            return Single.just(false);
        }
        PaymentProvider provider = PaymentProviderFactory.getProvider(info.getPaymentProviderType());
        Single<PaymentClientData> clientData = activity.createPaymentClientDataRequest(null, isCredentialsRequired,
                PaymentAction.ADD_PAYMENT_METHOD, orderId, null, provider, type)
                .flatMap(activity::fetchPaymentClientDataResult)
                .cache();
        return provider.canAddPaymentMethod(activity, type, clientData)
                .onErrorReturnItem(false);
    }

    public Single<DeviceData> getDeviceData(@NonNull BasePaymentActivity activity, @Nullable String paymentMethodId,
                                            @NonNull PaymentProvider paymentProvider) {
        return paymentProvider.getPaymentMethodDetails(activity, paymentMethodId);
    }

    /**
     * The provider's payment sheet or SDK makes the nonce (e.g. Google Pay, PayPal).
     */
    public Single<Optional<NonceDetails>> createPaymentNonce(@NonNull BasePaymentActivity activity,
                                                             @Nullable PaymentRequest paymentRequest,
                                                             @NonNull PaymentMethodType methodType,
                                                             @NonNull PaymentProvider paymentProvider,
                                                             @NonNull Single<PaymentClientData> paymentClientData) {
        return paymentProvider.requestPaymentNonce(activity, paymentRequest, methodType, paymentClientData)
                .map(nonce -> Optional.of(new NonceDetails(nonce, methodType)));
    }

    /**
     * The provider's 3DS check of the given payment method (or, with a null id, of the stored
     * one); it gives the verified nonce.
     */
    public Single<String> requestThreeDsNonce(@NonNull BasePaymentActivity activity, @Nullable String paymentMethodId,
                                              @NonNull ThreeDsAnalyticsLogger analyticsLogger,
                                              @NonNull Single<PaymentClientData> paymentClientData,
                                              @NonNull PaymentProvider paymentProvider, boolean isClearDeviceData) {
        return paymentProvider.connect(activity, paymentMethodId, analyticsLogger, paymentClientData, isClearDeviceData);
    }

    /**
     * Cards go through 3DS, when the server's feature toggles ask for it (perform_3ds), with
     * providers that handle cards themselves; providers that do not (wallet-only providers) refuse 3DS.
     */
    public boolean isThreeDsRequired(@Nullable PaymentMethodType paymentMethodType, @Nullable PaymentProvider paymentProvider) {
        return PaymentMethodType.CREDIT_CARD.equals(paymentMethodType)
                && paymentProvider != null
                && paymentProvider.isPaymentMethodSupported(paymentMethodType)
                && AppRepositories.getInstance().getFeatureToggleRepository().shouldVerifyWith3ds();
    }

    /**
     * A payment with a known price on the profile's stored card is verified (3DS) first when that
     * card's provider requires it.
     */
    public boolean isPaymentVerificationRequired(@Nullable PaymentRequest paymentRequest, @NonNull BasePaymentActivity activity) {
        if (paymentRequest == null || paymentRequest.isPriceUnknown()) {
            return false;
        }
        PaymentMethodDetails details = ProfileUtils.getCurrentPaymentDetails();
        if (details == null) {
            return false;
        }
        return isThreeDsRequired(details.getPaymentMethod(), PaymentProviderFactory.getProvider(details.getPaymentProviderType()));
    }

    /**
     * The payment method as the server stores it. A card is turned into the provider's payment
     * string (token) and verified when 3DS is required; a bank account into the provider's payment
     * string; a voucher carries its code (passed as nonce); generic and wallet methods carry the
     * fields the rider filled in; methods that open the provider's own sheet (Google Pay, PayPal)
     * get their nonce from it; the others are stored with the nonce given, if any.
     */
    public Single<PaymentMethodForInit> createPaymentMethodForInit(@NonNull BasePaymentActivity activity,
                                                                   @NonNull PaymentMethodInfo info,
                                                                   @Nullable CreditCardFormData creditCard,
                                                                   @Nullable String nonce,
                                                                   @Nullable Long updateExistingMethodId,
                                                                   @Nullable ViewableCardDetails cardDetails,
                                                                   boolean isEdit,
                                                                   @NonNull ThreeDsAnalyticsLogger analyticsLogger,
                                                                   @NonNull PaymentProvider paymentProvider,
                                                                   @Nullable BankTransferInfo bankTransferInfo,
                                                                   @NonNull Single<PaymentClientData> paymentClientData) {
        PaymentMethodType type = info.getPaymentMethodType();
        logger.debug("createPaymentMethodForInit: " + type + (isEdit ? ", editing " + updateExistingMethodId : ", new"));

        if (PaymentMethodType.CREDIT_CARD.equals(type)) {
            return paymentProvider.getPaymentString(activity, type, creditCard, null, paymentClientData)
                    .flatMap(cardNonce -> isThreeDsRequired(type, paymentProvider)
                            ? paymentProvider.connect(activity, cardNonce, analyticsLogger, paymentClientData, false)
                                    .doOnEvent(analyticsLogger::logResult)
                            : Single.just(cardNonce))
                    .map(cardNonce -> {
                        PaymentMethodForInit init = new PaymentMethodForInit(type, cardNonce);
                        init.setCreditCardDetails(new CreditCardDetails(cardNonce, cardDetails));
                        return init;
                    });
        }

        if (PaymentMethodType.SEPA.equals(type)) {
            return paymentProvider.getPaymentString(activity, type, null, bankTransferInfo, paymentClientData)
                    .map(bankNonce -> new PaymentMethodForInit(type, bankNonce));
        }

        if (PaymentMethodType.VOUCHER.equals(type)) {
            PaymentMethodForInit init = new PaymentMethodForInit(type, null);
            init.setVoucherCode(nonce);
            return Single.just(init);
        }

        if (PaymentMethodType.WALLET.equals(type) || PaymentMethodType.GENERIC_PAYMENT_METHOD.equals(type)
                || info.isGenericPaymentMethod()) {
            PaymentMethodForInit init = new PaymentMethodForInit(type, nonce);
            init.setDymanicFields(info.getDynamicInputFields());
            return Single.just(init);
        }

        if (type != null && type.isNoncePaymentRequired()) {
            return paymentProvider.requestPaymentNonce(activity, new PaymentRequest(0, null, true, false), type, paymentClientData)
                    .map(sheetNonce -> new PaymentMethodForInit(type, sheetNonce));
        }

        return Single.just(new PaymentMethodForInit(type, nonce));
    }
}
