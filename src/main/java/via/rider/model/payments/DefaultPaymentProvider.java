/*
 * Turns the rider's payment input into Braintree nonces. Card details from the form are tokenized
 * into a nonce string, PayPal approval in Braintree's sheet gives a nonce, and a card nonce can go
 * through 3DS verification to give a verified nonce. Every flow first waits for the given
 * PaymentClientData single, then builds a BraintreeFragment from its client token on the main
 * thread. After that it either gets a direct callback (card tokenizing) or waits on a listener
 * attached to that fragment (PayPal, 3DS). Failures reach subscribers as NonceCreationException,
 * and operations outside card and PayPal end in PaymentMethodNotSupportedException.
 */
package via.rider.model.payments;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.ThreeDSecure;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCallback;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.ThreeDSecureRequest;

import java.math.BigDecimal;
import java.util.Locale;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import via.rider.activities.BaseRiderActivity;
import via.rider.callbacks2.PaymentNonceCallback;
import via.rider.components.braintree.BraintreeListener;
import via.rider.components.payment.creditcard.CreditCardFormData;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.DeviceData;
import via.rider.frontend.entity.payment.PaymentClientData;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.infra.logging.ViaLogger;

/**
 * The app's own payment provider (Braintree): cards are tokenized by Braintree and checked with
 * 3DS, PayPal opens Braintree's sheet. (Google Pay through Braintree needs the Google Wallet
 * library, which this build does not have, so it is not offered.) Each call works with the client token of the
 * payment client data the server gave for it.
 */
public class DefaultPaymentProvider implements PaymentProvider {

    private static final ViaLogger logger = ViaLogger.getLogger(DefaultPaymentProvider.class);

    /**
     * Extra of the payment client data with the amount a 3DS check is made for; without it the card
     * is checked for a zero amount.
     */
    private static final String EXTRA_AMOUNT = "amount";
    /**
     * Fallback 3DS amount used by getAmount when the client data has no usable amount extra. It is
     * kept as a decimal string, the form ThreeDSecureRequest.amount takes here.
     */
    private static final String ZERO_AMOUNT = "0.00";
    /**
     * 3DS protocol version requested from Braintree on every verification started by connect.
     */
    private static final String THREE_DS_VERSION = "2";

    /**
     * Created on the first getInstance call and reused afterwards. The provider keeps no per-call
     * fields, so one instance serves all callers.
     */
    private static DefaultPaymentProvider instance;

    public static DefaultPaymentProvider getInstance() {
        if (instance == null) {
            instance = new DefaultPaymentProvider();
        }
        return instance;
    }

    /**
     * Completes at once, so callers that chain work after initialize go straight on.
     */
    @Override
    public Completable initialize(BaseRiderActivity applicationContext) {
        // Braintree is set up per call, with the client token of that call.
        return Completable.complete();
    }

    @Override
    public Single<String> getPaymentString(BaseRiderActivity applicationContext, PaymentMethodType type, CreditCardFormData creditCardFormData,
                                           BankTransferInfo bankTransferInfo, Single<PaymentClientData> paymentClientData) {
        // Only credit cards with form data are tokenized here. PayPal goes through
        // requestPaymentNonce instead. Any other type, or a null form, fails before Braintree is
        // touched.
        if (!PaymentMethodType.CREDIT_CARD.equals(type) || creditCardFormData == null) {
            logger.debug("getPaymentString: " + type + " is not tokenized by Braintree");
            return Single.error(new PaymentMethodNotSupportedException());
        }
        // The month is zero-padded to two digits with Locale.US so the digits stay ASCII whatever
        // the device locale: month 3 becomes "03" and 11 stays "11". The year is passed as given.
        CardBuilder cardBuilder = new CardBuilder()
                .cardNumber(creditCardFormData.getCardNumber())
                .expirationMonth(String.format(Locale.US, "%02d", creditCardFormData.getExpirationMonth()))
                .expirationYear(String.valueOf(creditCardFormData.getExpirationYear()))
                .cvv(creditCardFormData.getSecurityCode());
        // The postal code is set only when the form has a billing zip; otherwise the card goes to
        // Braintree without one.
        if (creditCardFormData.hasBillingZip()) {
            cardBuilder.postalCode(creditCardFormData.getBillingZip().toString());
        }
        // Tokenizing starts only after the client data single emits and the fragment exists.
        // Subscribers receive the nonce string, not the nonce object.
        return createFragment(applicationContext, paymentClientData)
                .flatMap(fragment -> Single.<String>create(emitter -> Card.tokenize(fragment, cardBuilder,
                        new PaymentMethodNonceCallback() {
                            @Override
                            public void success(PaymentMethodNonce paymentMethodNonce) {
                                emitter.onSuccess(paymentMethodNonce.getNonce());
                            }

                            @Override
                            public void failure(Exception exception) {
                                // Tokenizing errors carry no cancel code, because there is no
                                // sheet here for the rider to close.
                                emitter.onError(new NonceCreationException(exception, null));
                            }
                        })));
    }

    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType methodType) {
        // Braintree methods return no provider id of their own.
        return PaymentIdType.NONE;
    }

    @Override
    public Single<Boolean> canAddPaymentMethod(BaseRiderActivity applicationContext, PaymentMethodType type, Single<PaymentClientData> paymentClientData) {
        // A null type answers false before the switch, where switching on a null enum would throw
        // a NullPointerException.
        if (type == null) {
            return Single.just(false);
        }
        // Answers without reading the client data. It accepts the same two types as
        // isPaymentMethodSupported.
        switch (type) {
            case CREDIT_CARD:
            case PAYPAL:
                return Single.just(true);
            default:
                return Single.just(false);
        }
    }

    /**
     * The 3DS check of the card behind the nonce (the access code); gives the verified nonce.
     */
    @Override
    public Single<String> connect(BaseRiderActivity applicationContext, String accessCode, ThreeDsAnalyticsLogger threeDsAnalyticsLogger,
                                  Single<PaymentClientData> paymentClientData, boolean emvValidation) {
        // An empty or null nonce fails at once, with no cancel code, before any client data is
        // fetched.
        if (TextUtils.isEmpty(accessCode)) {
            return Single.error(new NonceCreationException(new IllegalArgumentException("no nonce to verify"), null));
        }
        // The client data is resolved once and reused for both the fragment's client token and the
        // 3DS amount, so the given single is not subscribed twice.
        return paymentClientData
                .flatMap(clientData -> createFragment(applicationContext, Single.just(clientData))
                        .flatMap(fragment -> awaitNonce(fragment, () -> ThreeDSecure.performVerification(fragment,
                                new ThreeDSecureRequest()
                                        .nonce(accessCode)
                                        .amount(getAmount(clientData))
                                        .versionRequested(THREE_DS_VERSION)))));
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(BaseRiderActivity applicationContext, CreditCardFormData creditCardFormData,
                                                               Single<PaymentClientData> paymentClientData) {
        // Braintree tokenizes cards itself (getPaymentString); it hands out no encrypted card.
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public Single<DeviceData> getPaymentMethodDetails(BaseRiderActivity applicationContext, String connectAccessCode) {
        // Pairs the access code with Braintree's PayPal client metadata id collected from this
        // device. The third field is left null.
        return Single.just(new DeviceData(connectAccessCode, DataCollector.getPayPalClientMetadataId(applicationContext), null));
    }

    @Override
    public boolean isPaymentMethodSupported(@NonNull PaymentMethodType paymentMethodType) {
        // Exactly the two types that canAddPaymentMethod accepts.
        return PaymentMethodType.CREDIT_CARD.equals(paymentMethodType)
                || PaymentMethodType.PAYPAL.equals(paymentMethodType);
    }

    /**
     * PayPal: the rider approves in the sheet, which gives the nonce. A price that is
     * not known yet makes a PayPal billing agreement instead of a one-time payment.
     */
    @Override
    public Single<String> requestPaymentNonce(BaseRiderActivity applicationContext, PaymentRequest paymentRequest, PaymentMethodType methodType,
                                              Single<PaymentClientData> paymentClientData) {
        // Any method other than PayPal, card included, ends in PaymentMethodNotSupportedException.
        // Cards get their nonce from getPaymentString.
        if (PaymentMethodType.PAYPAL.equals(methodType)) {
            return createFragment(applicationContext, paymentClientData)
                    .flatMap(fragment -> awaitNonce(fragment, () -> {
                        // A null request is treated the same as an unknown price.
                        if (paymentRequest == null || paymentRequest.isPriceUnknown()) {
                            PayPal.requestBillingAgreement(fragment, new PayPalRequest());
                        } else {
                            // Cents become a decimal amount string through formatAmount, e.g. 1250
                            // becomes "12.50", paired with the request's currency code.
                            PayPal.requestOneTimePayment(fragment, new PayPalRequest(formatAmount(paymentRequest.getPriceInCents()))
                                    .currencyCode(paymentRequest.getCurrencyCode()));
                        }
                    }));
        }
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public PaymentProviderType getProviderType() {
        // Reported as BRAINTREE, so the default getProviderId gives "BRAINTREE".
        return PaymentProviderType.BRAINTREE;
    }

    @Override
    public Single<Boolean> isEnabled(Single<PaymentClientData> paymentClientData) {
        // Always enabled; the client data is not read.
        return Single.just(true);
    }

    /**
     * Braintree's headless fragment for the client token, added to the activity on the main thread.
     */
    private Single<BraintreeFragment> createFragment(BaseRiderActivity activity, Single<PaymentClientData> paymentClientData) {
        // The fragment is built on the Android main thread because it attaches to the activity.
        // Everything after this map, including the Braintree calls chained on it, also runs on
        // that thread.
        return paymentClientData
                .observeOn(AndroidSchedulers.mainThread())
                .map(clientData -> BraintreeFragment.newInstance(activity, clientData.getClientToken()));
    }

    /**
     * Starts a Braintree flow whose nonce comes back through the fragment's listeners (sheets and
     * 3DS pages answer through the activity result the fragment receives).
     */
    private Single<String> awaitNonce(BraintreeFragment fragment, Runnable start) {
        // The listener is added before start runs, so no callback can arrive before it is in
        // place. Each callback removes it before emitting, so later fragment events do not reach a
        // finished emitter.
        return Single.create((SingleEmitter<String> emitter) -> {
            BraintreeListener listener = new BraintreeListener();
            listener.setListener(new PaymentNonceCallback<PaymentMethodNonce>() {
                @Override
                public void onPaymentNonce(@NonNull PaymentMethodNonce paymentMethodNonce, String paymentProvider) {
                    fragment.removeListener(listener);
                    emitter.onSuccess(paymentMethodNonce.getNonce());
                }

                @Override
                public void onError(Exception exception, Integer startActivityRequestId) {
                    fragment.removeListener(listener);
                    // A null exception means the rider cancelled, and the request id becomes the
                    // cancel code. A real error keeps its cause and gets no cancel code.
                    emitter.onError(new NonceCreationException(exception, exception == null ? startActivityRequestId : null));
                }
            });
            fragment.addListener(listener);
            start.run();
        });
    }

    /**
     * A null extra map, a missing "amount" key or an empty value all give "0.00"; any other value
     * is passed on unchanged.
     */
    private static String getAmount(PaymentClientData clientData) {
        String amount = clientData.getExtraData() != null ? clientData.getExtraData().get(EXTRA_AMOUNT) : null;
        return TextUtils.isEmpty(amount) ? ZERO_AMOUNT : amount;
    }

    /**
     * Shifts the decimal point two places with BigDecimal, which is exact, unlike floating point:
     * 1250 gives "12.50", 5 gives "0.05", 0 gives "0.00" and -300 gives "-3.00".
     */
    private static String formatAmount(int priceInCents) {
        return new BigDecimal(priceInCents).movePointLeft(2).toPlainString();
    }
}
