package via.rider.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import via.rider.callbacks.SearchResultListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.intents.PaymentFlowBuilder;
import via.rider.managers.PaymentMethodManager;

/**
 * Shows a verification page (phone, account or payment method check) that the server supplied
 * through WebVerificationRequest. When the page reaches its success redirect URL the screen
 * returns RESULT_OK with the extras it was started with (verification response, phone details,
 * account-valid response), and also broadcasts them when EXTRA_BROADCAST_RESULTS is set. Leaving
 * the page in any other way returns RESULT_CANCELED.
 * <p>
 * Started by PaymentFlowBuilder it is the web payment flow: the success redirect carries the new
 * payment method's nonce ("nonce") and type ("payment_method_type"), which go to the listener the
 * starting screen registered with PaymentMethodManager; that listener saves the method and closes
 * this screen. Leaving the page first tells the listener the flow was cleared.
 */
public class WebVerificationActivity extends BaseWebViewActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(WebVerificationActivity.class);

    public static final String EXTRA_PHONE_VERIFICATION_RESPONSE = "via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE";
    public static final String EXTRA_PHONE_DETAILS = "via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS";
    public static final String EXTRA_CHECK_ACCOUNT_VALID_RESPONSE = "via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE";
    public static final String EXTRA_BROADCAST_RESULTS = "via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS";
    public static final String EXTRA_MPARTICLE_SCREEN_SOURCE = "via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE";
    public static final String EXTRA_MPARTICLE_PM_TYPE = "via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_PM_TYPE";
    public static final String EXTRA_MPARTICLE_ACCESS_FROM = "via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_ACCESS_FROM";

    private static final String QUERY_NONCE = "nonce";
    private static final String QUERY_PAYMENT_METHOD_TYPE = "payment_method_type";

    /**
     * Action of the result broadcast; it is sent only inside this app's package.
     */
    public static final String ACTION_WEB_VERIFICATION_RESULT = "via.rider.activities.WebVerificationActivity.ACTION_WEB_VERIFICATION_RESULT";

    /**
     * Context.RECEIVER_NOT_EXPORTED (API 33).
     */
    private static final int RECEIVER_NOT_EXPORTED = 0x4;

    private boolean resultDelivered;

    public static void registerResultReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_WEB_VERIFICATION_RESULT);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * A receiver that is not registered is ignored.
     */
    public static void unregisterResultReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            logger.debug("result receiver was not registered");
        }
    }

    public static void registerResultsReceiver(Context context, BroadcastReceiver receiver) {
        registerResultReceiver(context, receiver);
    }

    public static void unregisterResultsReceiver(Context context, BroadcastReceiver receiver) {
        unregisterResultReceiver(context, receiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("web verification opened from " + getIntent().getStringExtra(EXTRA_MPARTICLE_SCREEN_SOURCE)
                + ", payment method type " + getIntent().getStringExtra(EXTRA_MPARTICLE_PM_TYPE)
                + ", access from " + getIntent().getStringExtra(EXTRA_MPARTICLE_ACCESS_FROM));
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    @NonNull
    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                setUpdatedWebViewUrl(url);
                if (isRedirectUrl(url)) {
                    onVerificationSucceeded(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setUpdatedWebViewUrl(url);
                if (isRedirectUrl(url)) {
                    view.stopLoading();
                    onVerificationSucceeded(url);
                } else {
                    setProgressVisible(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setUpdatedWebViewUrl(url);
                super.onPageFinished(view, url);
                setProgressVisible(false);
            }
        };
    }

    private boolean isRedirectUrl(String url) {
        String redirectUrl = getRedirectUrl();
        return !TextUtils.isEmpty(redirectUrl) && url != null && url.startsWith(redirectUrl);
    }

    /**
     * Runs once: the result carries the caller's own extras back, and the page URL reached as data.
     */
    private void onVerificationSucceeded(String url) {
        if (resultDelivered) {
            return;
        }
        resultDelivered = true;
        logger.debug("web verification succeeded");

        if (isPaymentFlow()) {
            onPaymentMethodResult(url);
            return;
        }

        Intent result = new Intent(ACTION_WEB_VERIFICATION_RESULT);
        copyExtra(result, EXTRA_PHONE_VERIFICATION_RESPONSE);
        copyExtra(result, EXTRA_PHONE_DETAILS);
        copyExtra(result, EXTRA_CHECK_ACCOUNT_VALID_RESPONSE);
        result.putExtra(EXTRA_REDIRECT_URL, url);

        if (getIntent().getBooleanExtra(EXTRA_BROADCAST_RESULTS, false)) {
            Intent broadcast = new Intent(result);
            broadcast.setPackage(getPackageName());
            sendBroadcast(broadcast);
        }

        setResult(RESULT_OK, result);
        finish();
    }

    private boolean isPaymentFlow() {
        return getIntent().getBooleanExtra(PaymentFlowBuilder.EXTRA_PAYMENT_FLOW, false);
    }

    /**
     * The listener finishes this screen once it has handled the method (or shows its error here).
     * A redirect without a nonce counts as a cleared flow.
     */
    private void onPaymentMethodResult(String url) {
        SearchResultListener listener = PaymentMethodManager.getInstance().getListener();
        Uri uri = Uri.parse(url);
        String nonce = uri.getQueryParameter(QUERY_NONCE);
        String paymentMethodType = uri.getQueryParameter(QUERY_PAYMENT_METHOD_TYPE);
        if (listener == null) {
            logger.error("web payment finished without a listener");
            setResult(RESULT_CANCELED);
            finish();
        } else if (TextUtils.isEmpty(nonce)) {
            logger.error("web payment finished without a nonce");
            listener.onCleared();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            setProgressVisible(true);
            listener.onResultSelected(this, nonce, paymentMethodType,
                    getIntent().getBooleanExtra(PaymentFlowBuilder.EXTRA_ADD_PAYMENT_ONLY, false),
                    findViewById(hannover.rider.R.id.progress_layout),
                    getIntent().getStringExtra(PaymentFlowBuilder.EXTRA_ACCESS_FROM_SCREEN_NAME));
        }
    }

    /**
     * Leaving the payment page before its result (back, up, or any other way) clears the flow.
     */
    @Override
    public void finish() {
        if (isPaymentFlow() && !resultDelivered) {
            resultDelivered = true;
            SearchResultListener listener = PaymentMethodManager.getInstance().getListener();
            if (listener != null) {
                listener.onCleared();
            }
        }
        super.finish();
    }

    private void copyExtra(Intent target, String key) {
        if (getIntent().hasExtra(key)) {
            target.putExtra(key, getIntent().getSerializableExtra(key));
        }
    }
}
