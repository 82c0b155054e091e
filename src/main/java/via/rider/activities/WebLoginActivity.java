/*
 * Drives a web view through a partner's login and intercepts any navigation that starts with the
 * redirect URL instead of loading it. The token read from that URL goes to validate(), which sets
 * the validating flag; the flag keeps the progress indicator up even when a page finishes loading
 * in the meantime, and both response handlers clear it. The response picks one of three outcomes:
 * home for an existing rider, sign-up for a new one, or an error through the view model that
 * finishes the screen. Both success paths carry over a proposal deeplink from the starting intent.
 */
package via.rider.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import java.util.UUID;

import hannover.rider.R;

import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.frontend.entity.weblogin.NewUserAccount;
import via.rider.frontend.entity.weblogin.WhosAskingResponse;
import via.rider.frontend.request.ExternalLoginValidateRequest;
import via.rider.frontend.response.ExternalLoginValidateResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.viewModel.AbstractBaseExternalSignInViewModel;
import via.rider.model.viewModel.EmptyExternalSignInViewModel;

/**
 * Login through a partner's web page. The page is loaded from EXTRA_URL_TO_LOAD; when it
 * redirects to EXTRA_REDIRECT_URL, the token it carries ("code" in response mode, otherwise
 * "id_token"/"token", in the query or the fragment) is validated with
 * {@link ExternalLoginValidateRequest}. An existing rider is signed in and sent home; a new one
 * goes to sign-up, prefilled from the partner's details.
 */
public class WebLoginActivity extends BaseWebViewActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(WebLoginActivity.class);

    /**
     * The integration name is sent with the validation request and logged with a successful login.
     */
    public static final String EXTRA_INTEGRATION_NAME = "via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_NAME";
    public static final String EXTRA_INTEGRATION_TYPE = "via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_TYPE";

    /**
     * Created lazily; read it only through getViewModel().
     */
    private AbstractBaseExternalSignInViewModel viewModel;
    /**
     * True from validate() until a response or error arrives; onPageFinished reads it.
     */
    private boolean validating = false;

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    @Override
    protected boolean isBackNavigationEnabled() {
        return true;
    }

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    private AbstractBaseExternalSignInViewModel getViewModel() {
        if (viewModel == null) {
            // ViewModelProvider returns the instance already kept for this activity, if there is
            // one, instead of a new one.
            viewModel = new ViewModelProvider(this).get(EmptyExternalSignInViewModel.class);
        }
        return viewModel;
    }

    @NonNull
    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setProgressVisible(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The URL is recorded before the base handling runs.
                setUpdatedWebViewUrl(url);
                super.onPageFinished(view, url);
                // Progress stays visible while validating, so a page that finishes during the
                // request does not hide it.
                setProgressVisible(validating);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A handled redirect returns true so the web view never loads the redirect target;
                // other URLs get the default handling.
                return handleRedirect(url) || super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    /**
     * @return whether the url was the login redirect, which is handled here and not loaded
     */
    private boolean handleRedirect(String url) {
        String redirectUrl = getRedirectUrl();
        // A prefix match: for redirect R, both R?code=abc and R#id_token=abc match. An empty
        // redirect URL turns interception off, since every URL would start with it.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(redirectUrl) || !url.startsWith(redirectUrl)) {
            return false;
        }
        String token = readToken(Uri.parse(url));
        if (TextUtils.isEmpty(token)) {
            logger.error("WebLogin: redirect without a token");
            getViewModel().onError(null, this, value -> finish());
            // True even without a token, so the redirect target is not loaded; the error path then
            // finishes the screen.
            return true;
        }
        validate(token);
        return true;
    }

    @Nullable
    private String readToken(Uri uri) {
        boolean responseCode = getIntent().getBooleanExtra(EXTRA_RESPONSE_MODE, false);
        // Keys are tried in order: in the default mode a query or fragment holding both id_token
        // and code yields the id_token.
        String[] keys = responseCode ? new String[]{"code"} : new String[]{"id_token", "token", "code"};
        for (String key : keys) {
            String value = uri.getQueryParameter(key);
            if (TextUtils.isEmpty(value) && uri.getFragment() != null) {
                // A fragment such as id_token=abc&state=1 is parsed by prefixing "?" so it reads
                // as a query; for each key the query wins over the fragment.
                value = Uri.parse("?" + uri.getFragment()).getQueryParameter(key);
            }
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    private void validate(String token) {
        validating = true;
        setProgressVisible(true);
        // Credentials are null here, and the token is sent together with the integration name.
        new ExternalLoginValidateRequest(null, getCityId(), getClientInfo(),
                getIntent().getStringExtra(EXTRA_INTEGRATION_NAME),
                token,
                this::onValidateResponse,
                this::onValidateError)
                .send();
    }

    private void onValidateResponse(ExternalLoginValidateResponse response) {
        validating = false;
        setProgressVisible(false);
        // An existing account wins when the response carries both kinds.
        if (response != null && response.getExistingRiderAccount() != null) {
            onExistingUser(response.getExistingRiderAccount());
        } else if (response != null && response.getNewRiderAccount() != null) {
            onNewUser(response.getNewRiderAccount());
        } else {
            // A null response, or one with neither account, goes to the error path with the
            // response's error if there is one.
            getViewModel().onError(response != null ? response.getError() : null, this, value -> finish());
        }
    }

    private void onValidateError(APIError error) {
        validating = false;
        setProgressVisible(false);
        logger.error("WebLogin: ExternalLoginValidateRequest error", error);
        showErrorDialog(error, (dialog, which) -> finish());
    }

    private void onExistingUser(WhosAskingResponse account) {
        String integrationName = getIntent().getStringExtra(EXTRA_INTEGRATION_NAME);
        getViewModel().onExistingUser(this, account, credentialsRepository, loginEmailRepository);
        // An existing rider is logged by the asker's id, a new one by email.
        getViewModel().logWebLoginSuccess(false, String.valueOf(account.getWhosAsking().getId()), integrationName, getSignUpTypeOrDefault());

        Intent intent = new Intent(this, HomeActivity.class);
        // Clearing the task means back from home does not return to the login screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        forwardProposalDeeplink(intent);
        intent.putExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA", true);
        startActivity(intent);
        finish();
    }

    private void onNewUser(NewUserAccount account) {
        String integrationName = getIntent().getStringExtra(EXTRA_INTEGRATION_NAME);
        getViewModel().logWebLoginSuccess(true, account.getEmail(), integrationName, getSignUpTypeOrDefault());

        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("external_login_details_extra", account.getExternalLoginDetails());
        intent.putExtra("missing_details_message", account.getMissingDetailsMessage());
        intent.putExtra("is_idm_login_extra", true);
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.LoginScreen);
        intent.putExtra("overrideBlockSignup", account.getOverrideBlockSignup());
        // Prefills sign-up with the partner's name, phone, email and country code.
        intent.putExtra("profile_deeplink_extra", new ProfileDeeplink(account.getFirstName(),
                account.getLastName(), account.getPhoneNumber(), account.getEmail(),
                UUID.randomUUID().toString(), "", account.getCountryCode()));
        forwardProposalDeeplink(intent);
        startSlideActivity(intent);
        // Finishing here keeps back from sign-up off the partner's page.
        finish();
    }

    private void forwardProposalDeeplink(Intent intent) {
        // The proposal deeplink is copied only when the starting intent has one.
        if (getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
    }
}
