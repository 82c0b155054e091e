/*
 * Builds the reactive payment steps that subclass screens use: loading the rider's available
 * payment methods, building a payment-session request from credentials and device data, and
 * getting a payment nonce for a purchase. The nonce path starts at
 * requestPaymentNonceForSelectedMethod or requestPaymentNonceIfNeeded. It fetches the session's
 * client data once, then may create a provider nonce, run a ThreeDs step on top of it, or open a
 * web verification screen whose result comes back through a listener on the payment method
 * manager. Camera permission and card scanning are handled here too, and scanned cards go to
 * onCardScanned. paymentController is only set in onCreate, so every chain that uses it depends on
 * onCreate having run.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.forter.mobile.fortersdk.models.TrackType;

import hannover.rider.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import io.reactivex.SingleSource;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.List;
import java.util.Map;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.callbacks.SearchResultListener;
import via.rider.basiccallbacks.SimpleCallback;
import via.rider.components.payment.creditcard.CreditCardFormData;
import via.rider.controllers.PaymentController;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.logs.payment.CardScanStartedEvent;
import via.rider.tracking.logs.payment.NrccPaymentEvent;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.payment.PaymentClientData;
import via.rider.frontend.entity.payment.DeviceData;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.request.WebVerificationRequest;
import via.rider.frontend.request.body.PaymentClientDataRequestBody;
import via.rider.frontend.request.CreatePaymentSessionRequest;
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse;
import via.rider.frontend.response.PaymentSessionResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.purchase.CreditPurchaseInfo;
import via.rider.frontend.request.GetAvailablePaymentMethodsRequest;
import via.rider.intents.PaymentFlowBuilder;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.PaymentMethodsCache;
import via.rider.managers.PaymentMethodManager;
import via.rider.model.payments.BankTransferInfo;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentProvider;
import via.rider.model.payments.PaymentProviderFactory;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.ThreeDsAnalyticsLogger;
import via.rider.util.ProfileUtils;
import via.rider.util.login.LoginNavigator;
import via.rider.util.ResultLogger;
import via.rider.util.PermissionHelper;
import via.rider.util.TrackingUtils;

public abstract class BasePaymentActivity extends ToolbarActivity {

    /**
     * Holds the pending permission request, so onRequestPermissionsResult must forward results to
     * this same instance.
     */
    private PermissionHelper permissionHelper = new PermissionHelper();

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BasePaymentActivity.class);

    protected PaymentController paymentController;

    /**
     * Set by subclasses; nothing in this class reads or writes it.
     */
    protected List<PaymentMethodInfo> paymentMethods;
    protected boolean paymentReady;

    /**
     * Created lazily by addDisposable and disposed once in onDestroy.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * Lets subclasses tie subscriptions to the activity's lifetime. If this is called after
     * onDestroy, RxJava's CompositeDisposable disposes the new item at once instead of keeping it.
     */
    protected void addDisposable(io.reactivex.disposables.Disposable disposable) {
        if (disposables == null) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }

        disposables.add(disposable);
    }

    /**
     * Callback that subclasses can hand to card-entry views; it starts the camera permission
     * request, and card scanning only opens after the permission is granted.
     */
    protected SimpleCallback cardScanAction = this::onCardScanRequested;

    private void onCardScanRequested() {
        requestCardScanPermission();
    }

    /**
     * There are three outcomes. With stored credentials the Maybe emits them. Without credentials
     * and with isCredentialsRequired true, the login screen opens and the Maybe completes empty,
     * so downstream steps never receive a value. Without credentials and with the flag false, the
     * Maybe emits the empty Optional, so the caller goes on anonymously.
     */
    protected Maybe<Optional<AuthCredentials>> getAuthCredentialsOrLogin(boolean isCredentialsRequired) {
        Optional<AuthCredentials> credentials = credentialsRepository.getCredentials();
        LOGGER.debug("getAuthCredentialsOrGoToLogin isCredentialsRequired = " + isCredentialsRequired +
                " credentials.isPresent() = " + credentials.isPresent());
        if (credentials.isPresent()){
            return Maybe.just(credentials);
        }

        LOGGER.debug("auth credentials not found");
        if (isCredentialsRequired) {
            LoginNavigator.navigateToLogin(this);
            return Maybe.empty();
        }

        return Maybe.just(credentials);
    }

    /**
     * Wraps the callback-style request in a Single. tryOnError is used so that an error arriving
     * after the subscriber has gone away is dropped, not sent to RxJava's global error handler.
     */
    private Single<GetAvailablePaymentMethodsResponse> fetchPaymentMethodsResponse(
             @Nullable AuthCredentials authCredentials) {
        return Single.create(emitter -> {
            new GetAvailablePaymentMethodsRequest(authCredentials, getCityId(), getClientInfo(),
                    emitter::onSuccess, emitter::tryOnError).send();
        });
    }

    /**
     * Chain order: credentials, then the raw server response, then the controller's filtering by
     * order and flags, then the filtered list is stored in the shared PaymentMethodsCache. If
     * login was required and opened, the empty Maybe makes RxJava 2's flatMapSingle fail with
     * NoSuchElementException, so the cache is not updated. Each doOnEvent logs either the stage's
     * value or its error.
     */
    protected Single<List<PaymentMethodInfo>> getAvailablePaymentMethods(
            @Nullable String orderIdToBeCredited,
            boolean isCredentialsRequired, boolean isWebVerificationRequired) {

        return getAuthCredentialsOrLogin(isCredentialsRequired)
                .doOnEvent((r, t) -> ResultLogger.logResult(LOGGER, "getAvailablePaymentMethods", "credentials", r, t))
                .flatMapSingle(authCredentialsOptional -> fetchPaymentMethodsResponse(authCredentialsOptional.orElse(null)))
                .doOnEvent((r, t) -> ResultLogger.logResult(LOGGER, "getAvailablePaymentMethods", "paymentMethodsResponse", r, t))
                .flatMap(response -> paymentController.filterAvailablePaymentMethods(this, response, orderIdToBeCredited,
                        isCredentialsRequired, isWebVerificationRequired))
                .doOnEvent((r, t) -> ResultLogger.logResult(LOGGER, "getAvailablePaymentMethods", "paymentMethodInfos", r, t))
                .doOnSuccess(paymentInfoList -> PaymentMethodsCache.getInstance().setPaymentMethods(paymentInfoList));
    }

    /**
     * Returns true as soon as it finds a credit-card entry that needs a zip code. For example, a
     * list holding a cash entry and then a credit card with zip required gives true. A null or
     * empty list gives false, and non-card entries are ignored even when they need a zip.
     */
    protected boolean hasZipRequiredCreditCard(List<PaymentMethodInfo> paymentMethodInfos) {
        boolean result = false;

        if (paymentMethodInfos == null) {
            return result;
        }

        for (PaymentMethodInfo info : paymentMethodInfos) {
            if (PaymentMethodType.CREDIT_CARD.equals(info.getPaymentMethodType())) {
                if (info.isZipRequired()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private Single<PaymentSessionResponse> fetchCreatePaymentSessionResponse(PaymentClientDataRequestBody requestBody) {
        return Single.create(emitter -> {
            LOGGER.debug("getPaymentClientDataResult paymentClientDataReq=" + requestBody);
            new CreatePaymentSessionRequest(requestBody, emitter::onSuccess, emitter::tryOnError).send();
        });
    }

    /**
     * Makes one CreatePaymentSessionRequest and maps the session response to its client data
     * object; failures of the request pass through as errors.
     */
    public Single<PaymentClientData> fetchPaymentClientDataResult(PaymentClientDataRequestBody paymentClientDataReq) {
        return fetchCreatePaymentSessionResponse(paymentClientDataReq)
                .flatMap(paymentSessionResponse -> Single.create(
                        emitter -> emitter.onSuccess(paymentSessionResponse.getPaymentClientDataResult())));
    }

    /**
     * Dialog callback: opens the app's system settings only when the user confirmed.
     */
    private void openAppSettings(Boolean aBoolean) {
        if (aBoolean) {
            PermissionHelper.openAppSettings(this);
        }
    }

    private boolean isCreditPurchase(PaymentAction paymentAction){
        return PaymentAction.PURCHASE_CREDIT.equals(paymentAction);
    }
    
    /**
     * Same as createPaymentClientDataRequestWithMap with an empty extra-purchase map.
     */
    public Single<PaymentClientDataRequestBody> createPaymentClientDataRequest(
            String paymentMethodId,
            boolean isCredentialsRequired,
            PaymentAction paymentAction,
            String orderId,
            String priceInCentsString,
            PaymentProvider paymentProvider,
            PaymentMethodType paymentMethodType) {

        return createPaymentClientDataRequestWithMap(paymentMethodId,
                isCredentialsRequired,
                paymentAction,
                orderId,
                priceInCentsString,
                paymentProvider,
                paymentMethodType,
                new ArrayMap<>());
    }

    /**
     * The body is built inside Single.create, so nothing, including a possible redirect to login,
     * runs until someone subscribes.
     */
    public Single<PaymentClientDataRequestBody> createPaymentClientDataRequestWithMap(
            String paymentMethodId,
            boolean isCredentialsRequired,
            PaymentAction paymentAction,
            String orderId,
            String priceInCentsString, PaymentProvider paymentProvider,
            PaymentMethodType paymentMethodType,
            Map<String, Integer> extraPurchaseInfo) {

        return Single.create(emitter -> fetchPaymentClientBody(
                isCredentialsRequired,
                paymentMethodId,
                paymentProvider,
                paymentAction,
                orderId,
                priceInCentsString,
                paymentMethodType,
                extraPurchaseInfo,
                emitter));
    }

    private void fetchPaymentClientBody(
            boolean isCredentialsRequired,
            String paymentMethodId,
            PaymentProvider paymentProvider,
            PaymentAction paymentAction,
            String orderId,
            String priceInCentsString,
            PaymentMethodType paymentMethodType,
            Map<String, Integer> extraPurchaseInfo,
            SingleEmitter<PaymentClientDataRequestBody> emitter) throws Exception {

        // With isCredentialsRequired true and no stored credentials, this opens the login screen
        // and yields an empty Maybe.
        Maybe<Optional<AuthCredentials>> authCredentialsOptionalSingle = getAuthCredentialsOrLogin(isCredentialsRequired);

        Single<DeviceData> deviceDataObservable = paymentController.getDeviceData(this, paymentMethodId, paymentProvider);

        // Blocks until both the credentials and the device data are available
        emitter.onSuccess(Single.zip(authCredentialsOptionalSingle.toSingle(), deviceDataObservable,
                (authCredentialsOptional, deviceData) -> buildPaymentClientBody(paymentProvider, paymentAction,
                        orderId, priceInCentsString, paymentMethodType, extraPurchaseInfo, authCredentialsOptional,
                        deviceData)).blockingGet());
    }

    @Nullable
    private String getPriceInCentsString(PaymentRequest paymentRequestDetails) {
        // A missing request or a non-positive price gives null, so no price field is sent. For
        // example, 1250 cents gives "1250", while 0 gives null.
        final int priceInCents = paymentRequestDetails != null ?
                paymentRequestDetails.getPriceInCents() : 0;
        return priceInCents > 0 ? String.valueOf(priceInCents) : null;
    }

    private io.reactivex.Single<Optional<NonceDetails>> requestPaymentOptions(PaymentMethodType methodType, PaymentRequest paymentRequestDetails,
            PaymentProvider paymentProvider,
            io.reactivex.Single<PaymentClientData> paymentClientDataObservable) {
        return paymentController.createPaymentNonce(this, paymentRequestDetails, methodType, paymentProvider, paymentClientDataObservable);
    }

    /**
     * Runs the ThreeDs nonce request for paymentMethodId, which may be null. The logger sees both
     * success and error. The resulting string is wrapped in NonceDetails with the given method
     * type.
     */
    private Single<Optional<NonceDetails>> requestNonceWithLogger(
            PaymentMethodType methodType, ThreeDsAnalyticsLogger analyticsLogger,
            String paymentMethodId,
            io.reactivex.Single<PaymentClientData> paymentClientDataObservable,
            PaymentProvider paymentProvider, boolean isClearDeviceData) {
        return paymentController.requestThreeDsNonce(this, paymentMethodId, analyticsLogger, paymentClientDataObservable, paymentProvider, isClearDeviceData)
                .doOnEvent(analyticsLogger::logResult)
                .map(result -> Optional.of(new NonceDetails(result, methodType)));
    }

    /**
     * Each ThreeDs run gets a new logger carrying the action, order id and provider type of that
     * run.
     */
    private ThreeDsAnalyticsLogger createAnalyticsLogger(PaymentAction paymentAction, String orderId,
            PaymentProviderType providerType) {
        ThreeDsAnalyticsLogger analyticsLogger = new ThreeDsAnalyticsLogger();
        analyticsLogger.setPaymentAction(paymentAction);
        analyticsLogger.setPaymentProviderType(providerType);
        analyticsLogger.setOrderId(orderId);
        return analyticsLogger;
    }


    /**
     * Only a present nonce whose method and provider need ThreeDs is passed on. That nonce becomes
     * the paymentMethodId of the ThreeDs request, and the ThreeDs result replaces it. In every
     * other case, including an empty Optional, the first result passes through unchanged.
     */
    private Single<Optional<NonceDetails>> getNonceOrSkip(
            Optional<NonceDetails> paymentNonceOpt, PaymentMethodType paymentMethodType,
            PaymentAction paymentAction, String orderId,
            io.reactivex.Single<PaymentClientData> paymentClientDataObservable,
            PaymentProviderType providerType, PaymentProvider paymentProvider,
            boolean isClearDeviceData) {

        if (paymentNonceOpt.isPresent() && paymentController.isThreeDsRequired(paymentMethodType, paymentProvider)) {
            ThreeDsAnalyticsLogger analyticsLogger = createAnalyticsLogger(paymentAction, orderId, providerType);
            return requestNonceWithLogger(paymentMethodType, analyticsLogger, paymentNonceOpt.get().getNonce(),
                    paymentClientDataObservable, paymentProvider, isClearDeviceData);
        } else {
            return io.reactivex.Single.just(paymentNonceOpt);
        }
    }

    /**
     * Credit purchases whose method needs web-view authorisation get their nonce from a
     * server-issued verification URL, not from the provider SDK. The verification request must
     * succeed before the web flow starts.
     */
    private io.reactivex.Single<Optional<NonceDetails>> requestCreditPurchaseNonce(PaymentAction paymentAction, String orderId,
            PaymentMethodType paymentMethodType) {
        CreditPurchaseInfo creditPurchaseInfo = new CreditPurchaseInfo(orderId, paymentAction, paymentMethodType);

        return requestWebVerificationResponse(creditPurchaseInfo)
                .flatMap(webVerificationResponse -> webPaymentFlow(paymentAction, webVerificationResponse));
    }

    private io.reactivex.Single<WebVerificationResponse> requestWebVerificationResponse(CreditPurchaseInfo creditPurchaseInfo) {
        return io.reactivex.Single.create(emitter -> requestWebVerification(creditPurchaseInfo, emitter));
    }

    private void requestWebVerification(CreditPurchaseInfo creditPurchaseInfo, SingleEmitter<WebVerificationResponse> emitter) throws Exception {
        // The fixed "pre_credit_transaction" value and the credit purchase info tell the server
        // which verification this is. A response with an empty URL is turned into an error,
        // because the web flow cannot load it.
        new WebVerificationRequest(getClientInfo(), null, getCityId(), "pre_credit_transaction", LocaleUtils.getLocale(this), creditPurchaseInfo, emitter::tryOnError,
                response -> {
                    if (!TextUtils.isEmpty(response.getUrl())) {
                        emitter.onSuccess(response);
                    } else {
                        emitter.tryOnError(new Throwable("Web view verification response has an empty URL"));
                    }
                }).send();
    }

    private io.reactivex.Single<Optional<NonceDetails>> webPaymentFlow(PaymentAction paymentAction, WebVerificationResponse webVerificationResponse) throws Exception {
        return io.reactivex.Single.create(emitter -> launchWebPaymentFlow(webVerificationResponse, paymentAction, emitter));
    }

    /**
     * The emitter is completed from outside this activity: the listener is stored on the singleton
     * PaymentMethodManager, and the launched screen reports back through it. Until
     * onResultSelected or onCleared is called, the Single stays pending.
     */
    private void launchWebPaymentFlow(WebVerificationResponse webVerificationResponse,
            PaymentAction paymentAction,
            SingleEmitter<Optional<NonceDetails>> emitter) throws Exception {

        SearchResultListener searchResultListener = new SearchResultListener() {
            @Override
            public void onResultSelected(BaseRiderActivity activity, String nonce, String paymentMethodTypeValue,
                    boolean isHourlyRate, View sharedTransitionView, String rideDesc) {

                LOGGER.debug("onWebPaymentFinished");
                // The payment method type comes from the string value that the web flow returns,
                // not from the type that was requested.
                emitter.onSuccess(Optional.of(new NonceDetails(nonce, PaymentMethodType.forValue(paymentMethodTypeValue))));
                // Closes the web flow's activity that reported the result, not this one.
                activity.finish();
            }

            @Override
            public void onCleared() {
                LOGGER.debug("onWebPaymentCanceled");
                // Cancellation turns into a NonceCreationException, so subscribers see an error
                // rather than an empty nonce.
                emitter.tryOnError(new NonceCreationException(null, 0));
            }
        };

        // Set before the activity starts, so a result cannot arrive with no listener in place.
        PaymentMethodManager.getInstance().setListener(searchResultListener);

        final Long personaId = ProfileUtils.getCurrentPersona().getPersonaId();

        String accessFromScreenString = "add_payment_method";

        PaymentFlowBuilder builder = new PaymentFlowBuilder();
        builder.setActivity(this);
        builder.setWebVerificationResponse(webVerificationResponse);
        builder.setPersonaId(personaId);
        builder.setAccessFromScreen(toAccessFromScreen(paymentAction));
        builder.setAccessFromScreenName(accessFromScreenString);

        // Request code 14 is the code BaseProfilePaymentActivity.onActivityResult checks for.
        startSlideActivityForResult(builder.build(), 14);
    }

    /**
     * Only PURCHASE_CREDIT maps to a screen value; every other action gives null.
     */
    private AccessFromScreenEnum toAccessFromScreen(PaymentAction paymentAction) {
        switch (paymentAction) {
            case PURCHASE_CREDIT:
                return AccessFromScreenEnum.RideCredit;
            default:
                return null;
        }
    }

    /**
     * Decides how the nonce is produced. If a nonce payment is required, it creates the provider
     * nonce and then lets getNonceOrSkip add ThreeDs. Otherwise, if ThreeDs is required, it runs
     * ThreeDs with no prior nonce. Otherwise it returns an empty Optional. isClearDeviceData is
     * passed through to the ThreeDs request.
     */
    private SingleSource<Optional<NonceDetails>> resolvePaymentNonce(boolean isNoncePaymentRequired, PaymentMethodType paymentMethodType,
            PaymentRequest paymentRequestDetails,
            PaymentProvider paymentProvider,
            io.reactivex.Single<PaymentClientData> paymentClientDataObservable,
            PaymentAction paymentAction,
            String orderId, PaymentProviderType providerType,
            boolean isClearDeviceData) {

        if (isNoncePaymentRequired) {
            io.reactivex.Single<Optional<NonceDetails>> paymentOptionsObservable = requestPaymentOptions(paymentMethodType,
                    paymentRequestDetails,
                    paymentProvider,
                    paymentClientDataObservable);

            return paymentOptionsObservable.flatMap(paymentNonceOpt -> getNonceOrSkip(paymentNonceOpt, paymentMethodType, paymentAction, orderId,
                    paymentClientDataObservable, providerType, paymentProvider, isClearDeviceData));
        } else {
            if (paymentController.isThreeDsRequired(paymentMethodType, paymentProvider)) {
                ThreeDsAnalyticsLogger analyticsLogger = createAnalyticsLogger(paymentAction, orderId, providerType);
                return requestNonceWithLogger(paymentMethodType, analyticsLogger, null,
                        paymentClientDataObservable, paymentProvider, isClearDeviceData);
            } else {
                return  io.reactivex.Single.just(Optional.empty());
            }
        }
    }

    private PaymentClientDataRequestBody buildPaymentClientBody(PaymentProvider paymentProvider, PaymentAction paymentAction, String orderId,
            String priceInCentsString,
            PaymentMethodType paymentMethodType,
            Map<String, Integer> extraPurchaseInfo,
            Optional<AuthCredentials> authCredentialsOptional,
            DeviceData deviceData) {
        // Credentials may be absent, in which case null is sent; the provider id comes from the
        // provider object.
        PaymentClientDataRequestBody requestBody = new PaymentClientDataRequestBody(authCredentialsOptional.orElse(null),
                getCityId(), getClientInfo(), paymentProvider.getProviderId(),
                deviceData, paymentAction, orderId, priceInCentsString, paymentMethodType, extraPurchaseInfo);
        LOGGER.debug("getPaymentClientReqBody paymentClientDataReq=" + requestBody);
        return requestBody;
    }

    /**
     * The client data Single is built once and shared by isClearDeviceData, nonce creation and the
     * ThreeDs step. Because it is cached, the session request goes out a single time. It always
     * asks for credentials, so a logged-out rider is sent to login.
     */
    private SingleSource<Optional<NonceDetails>> requestNonceWithProvider(PaymentAction paymentAction, String orderId, PaymentRequest paymentRequestDetails,
            PaymentProvider paymentProvider, PaymentMethodType paymentMethodType,
            Map<String, Integer> extraPurchaseInfo,
            boolean isNoncePaymentRequired, PaymentProviderType providerType) throws Exception {
        String priceInCentsString = getPriceInCentsString(paymentRequestDetails);

        io.reactivex.Single<PaymentClientData> paymentClientDataObservable = requestPaymentClientData(null, true, paymentAction, orderId, priceInCentsString, paymentProvider, paymentMethodType, extraPurchaseInfo);

        // isClearDeviceData subscribes to the client data first. The flag it produces then decides
        // how ThreeDs treats device data.
        return paymentProvider.isClearDeviceData(paymentClientDataObservable)
                .flatMap(paymentNonce -> resolvePaymentNonce(isNoncePaymentRequired, paymentMethodType, paymentRequestDetails, paymentProvider,
                        paymentClientDataObservable, paymentAction, orderId, providerType, paymentNonce));
    }

    /**
     * cache() makes every subscriber share one session request and its result or error, instead of
     * sending a new request on each subscription.
     */
    private io.reactivex.Single<PaymentClientData> requestPaymentClientData(String paymentMethodId,
            boolean isCredentialsRequired, PaymentAction paymentAction, String orderId,
            String priceInCentsString, PaymentProvider paymentProvider,
            PaymentMethodType paymentMethodType,
            Map<String, Integer> extraPurchaseInfo) {

        return createPaymentClientDataRequestWithMap(paymentMethodId,
                isCredentialsRequired,
                paymentAction,
                orderId,
                priceInCentsString,
                paymentProvider,
                paymentMethodType,
                extraPurchaseInfo)
                .flatMap(this::fetchPaymentClientDataResult)
                .cache();
    }

    /**
     * Same as requestPaymentClientData with an empty extra-purchase map.
     */
    private io.reactivex.Single<PaymentClientData> requestPaymentDataWithDefaults(
            String paymentMethodId,
            boolean isCredentialsRequired,
            PaymentAction paymentAction,
            String orderId,
            String priceInCentsString, PaymentProvider paymentProvider,
            PaymentMethodType paymentMethodType) {

        return requestPaymentClientData(paymentMethodId,
                isCredentialsRequired,
                paymentAction,
                orderId,
                priceInCentsString,
                paymentProvider,
                paymentMethodType,
                new ArrayMap<>());
    }

    /**
     * A null details object counts as not requiring web-view authorisation.
     */
    private boolean isWebViewAuthRequired(PaymentMethodDetails paymentMethodDetails) {
        return paymentMethodDetails != null && paymentMethodDetails.isTransactionWebViewAuth();
    }

    /**
     * Logs an event only for NRCC methods. Each field is read through resolveOrNull, so a null
     * action, provider type or request becomes a null field instead of an exception.
     */
    private void trackNrccPayment(PaymentMethodType paymentMethodId, PaymentAction paymentAction, String orderId,
            boolean isWebViewAuthRequired, PaymentProviderType providerType,
            PaymentRequest paymentRequestDetails) {
        if (PaymentMethodType.NRCC.equals(paymentMethodId)) {
            AnalyticsTracker.getInstance().trackAnalyticsLog(new NrccPaymentEvent(ObjectUtils.resolveOrNull(() -> paymentAction.toValue()),
                    orderId, isWebViewAuthRequired,
                    ObjectUtils.resolveOrNull(() -> providerType.toString()),
                    ObjectUtils.resolveOrNull(() -> String.valueOf(paymentRequestDetails.getPriceInCents()))));
        }
    }

    protected io.reactivex.Single<Optional<NonceDetails>> requestPaymentNonce(PaymentRequest paymentRequestDetails,
            PaymentMethodType paymentMethodType,
            PaymentAction paymentAction,
            String orderId,
            PaymentProviderType providerType) {
        // The provider is picked from providerType by the factory; no extra purchase info is sent.
        return requestPaymentNonceWithProvider(paymentRequestDetails, paymentMethodType, paymentAction,
                orderId, providerType, PaymentProviderFactory.getProvider(providerType));
    }

    protected io.reactivex.Single<Optional<NonceDetails>> requestPaymentNonceWithProvider(PaymentRequest paymentRequestDetails,
            PaymentMethodType paymentMethodType,
            PaymentAction paymentAction,
            String orderId,
            PaymentProviderType providerType,
            PaymentProvider paymentProvider) {

        return requestPaymentNonceIfNeeded(paymentRequestDetails, paymentMethodType, paymentAction, orderId,
                providerType, paymentProvider, new ArrayMap<>());
    }

    /**
     * Builds the data for adding a new payment method. token fills the paymentMethodId slot of the
     * client data request, and isExpiredMethod fills its isCredentialsRequired slot. The ThreeDs
     * logger is tagged ADD_PAYMENT_METHOD with no order id.
     */
    protected io.reactivex.Single<PaymentMethodForInit> getPaymentMethodForInit(
            PaymentMethodInfo selectedPaymentMethodInfo,
            CreditCardFormData creditCard,
            String nonce, String token, boolean isExpiredMethod,
            Long updateExistingMethodId,
            ViewableCardDetails cardDetails,
            boolean isEdit, BankTransferInfo bankTransferInfo
     ) {

        final PaymentProviderType providerType = selectedPaymentMethodInfo.getPaymentProviderType();
        final PaymentProvider paymentProvider = PaymentProviderFactory.getProvider(providerType);

        return paymentController.createPaymentMethodForInit(this, selectedPaymentMethodInfo, creditCard, nonce, updateExistingMethodId,
                cardDetails, isEdit,
                createAnalyticsLogger(PaymentAction.ADD_PAYMENT_METHOD, null, providerType),
                paymentProvider, bankTransferInfo,
                requestPaymentDataWithDefaults(token, isExpiredMethod, PaymentAction.ADD_PAYMENT_METHOD, null,
                        null, paymentProvider, selectedPaymentMethodInfo.getPaymentMethodType()))
                .doOnEvent((r, t) -> ResultLogger.logResult(LOGGER, "getPaymentMethodForInit", "paymentMethodForInit", r, t));
    }

    protected io.reactivex.Single<Optional<NonceDetails>> requestPaymentNonceIfNeeded(PaymentRequest paymentRequestDetails,
            PaymentMethodType paymentMethodType,
            PaymentAction paymentAction,
            String orderId,
            PaymentProviderType providerType,
            PaymentProvider paymentProvider, Map<String, Integer> extraPurchaseInfo) {

        // Both flags need a provider type, so with a null providerType the result is always an
        // empty Optional.
        boolean isPaymentVerificationRequired = paymentController.isPaymentVerificationRequired(paymentRequestDetails, this)
                && providerType != null;

        // For example, a method type that needs a nonce but has a null providerType leaves both
        // flags false, and the empty branch is returned.
        boolean isNoncePaymentRequired = (paymentMethodType != null && paymentMethodType.isNoncePaymentRequired()) &&
                providerType != null;

        if (isNoncePaymentRequired || isPaymentVerificationRequired) {
            // defer postpones the session request and nonce work until subscription, and every
            // error along the way reaches the logger before the caller.
            return io.reactivex.Single.defer(() -> requestNonceWithProvider(paymentAction, orderId, paymentRequestDetails,
                    paymentProvider, paymentMethodType, extraPurchaseInfo, isNoncePaymentRequired, providerType))
                    .doOnEvent((r, t) -> ResultLogger.logResult(LOGGER, "requestPaymentNonce", "PaymentNonce", r, t));
        } else {
            return io.reactivex.Single.just(Optional.empty());
        }
    }

    protected io.reactivex.Single<Optional<NonceDetails>> requestPaymentNonceForDefaultMethod(PaymentRequest paymentRequestDetails,
            PaymentAction paymentAction,
            String orderId) {

        return requestPaymentNonceForSelectedMethod(paymentRequestDetails, paymentAction, orderId, new ArrayMap<>());
    }

    protected io.reactivex.Single<Optional<NonceDetails>> requestPaymentNonceForSelectedMethod(PaymentRequest paymentRequestDetails,
            PaymentAction paymentAction,
            String orderId, Map<String, Integer> extraPurchaseInfo) {

        // The method and provider come from the current persona's selected payment details.
        // resolveOrNull turns missing details into null values, which then lead to the empty-nonce
        // result.
        final PaymentMethodDetails paymentMethodDetails = ProfileUtils.getCurrentPaymentDetails();
        final PaymentMethodType paymentMethodId = ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getPaymentMethod());
        final PaymentProviderType providerType = ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getPaymentProviderType());

        // The web verification path applies only to credit purchases. Any other action with the
        // same method goes through the normal provider path.
        boolean isWebViewAuthRequired = isWebViewAuthRequired(paymentMethodDetails) && isCreditPurchase(paymentAction);
        if (isWebViewAuthRequired) {
            // The NRCC event is logged on both branches, with the flag telling them apart.
            trackNrccPayment(paymentMethodId, paymentAction, orderId, isWebViewAuthRequired, providerType,
                    paymentRequestDetails);
            return requestCreditPurchaseNonce(paymentAction, orderId, paymentMethodId);
        } else {
            trackNrccPayment(paymentMethodId, paymentAction, orderId, isWebViewAuthRequired, providerType,
                    paymentRequestDetails);
            return requestPaymentNonceIfNeeded(paymentRequestDetails, paymentMethodId, paymentAction, orderId,
                    providerType, PaymentProviderFactory.getProvider(providerType), extraPurchaseInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 is the one used to start the card scanner. Results without scan data,
        // such as cancellation, are ignored here but still reach the superclass.
        if (requestCode == 3 && data != null && data.hasExtra("io.card.payment.scanResult")) {
            onCardScanned((CreditCard) data.getParcelableExtra("io.card.payment.scanResult"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hook for subclasses to fill a card form from the scan; by default it does nothing.
     */
    protected void onCardScanned(CreditCard creditCard) {

    }

    /**
     * When permission is granted, the method logs the tap, hides the keyboard so it does not cover
     * the scanner, and opens the scanner. The scanner is set to scan the expiry date, to skip
     * manual entry and the confirmation screen, and to hide its logo. A permanent denial shows a
     * dialog that can open app settings. A one-time denial does nothing.
     */
    private void handleCardScanPermission(Boolean isGranted) {
        if (Boolean.TRUE.equals(isGranted)) {
            AnalyticsTracker.getInstance().trackAnalyticsLog(new CardScanStartedEvent());
            TrackingUtils.trackEvent(TrackType.TAP, "SCAN_CARD");
            KeyboardUtils.hideKeyboard(this);
            Intent scanIntent = new Intent(this, CardIOActivity.class);
            scanIntent.putExtra("io.card.payment.suppressManual", true);
            scanIntent.putExtra("io.card.payment.scanExpiry", true);
            scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
            scanIntent.putExtra("io.card.payment.hideLogo", true);
            scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);
            startSlideActivityForResult(scanIntent, 3);
        } else if(permissionHelper.isPermanentlyDenied(PermissionHelper.CAMERA_PERMISSIONS)){
            PermissionHelper.showOpenSettingsDialog(this, getString(R.string.permission_camera_prompt), this::openAppSettings);
        }
    }

    protected void requestCardScanPermission() {
        // The result comes back through onRequestPermissionsResult, which forwards it to
        // permissionHelper, and then to handleCardScanPermission.
        permissionHelper.requestPermissions(this, 8, this::handleCardScanPermission,
                PermissionHelper.CAMERA_PERMISSIONS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here and not at field initialisation, so no payment chain may run before
        // onCreate.
        paymentController = new PaymentController();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops every subscription added through addDisposable, so callbacks do not reach a
        // destroyed activity.
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

}
