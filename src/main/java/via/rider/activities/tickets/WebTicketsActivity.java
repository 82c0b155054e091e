/*
 * The intent builders copy the WebVerificationResponse fields into the base web view's extras:
 * URL, title, success redirect URL, view type and JavaScript domains. They also add this screen's
 * access source and the optional request and proposal ids. onCreate only logs those three values
 * after the base class has run. The two overrides return true for JavaScript and back navigation.
 */
package via.rider.activities.tickets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import via.rider.activities.BaseWebViewActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.logging.ViaLogger;

/**
 * The rider's transit tickets as a web page: the page (rider tickets or ticket purchase) is the one
 * the server returned for the WebVerificationRequest of the chosen WebTicketsStage.
 */
public class WebTicketsActivity extends BaseWebViewActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(WebTicketsActivity.class);

    private static final String EXTRA_ACCESS_FROM = "via.rider.activities.tickets.WebTicketsActivity.EXTRA_ACCESS_FROM";
    private static final String EXTRA_REQUEST_ID = "via.rider.activities.tickets.WebTicketsActivity.EXTRA_REQUEST_ID";
    private static final String EXTRA_PROPOSAL_ID = "via.rider.activities.tickets.WebTicketsActivity.EXTRA_PROPOSAL_ID";

    /**
     * The same as newIntent, with neither a request id nor a proposal id.
     */
    public static Intent createStartIntent(Context context, WebVerificationResponse response, AccessFromScreenEnum accessFrom) {
        return newIntent(context, response, accessFrom, null, null);
    }

    public static Intent newIntent(Context context, WebVerificationResponse response, AccessFromScreenEnum accessFrom,
                                   @Nullable String requestId, @Nullable String proposalId) {
        Intent intent = new Intent(context, WebTicketsActivity.class);
        // response must not be null, because its fields are read here.
        intent.putExtra(EXTRA_URL_TO_LOAD, response.getUrl());
        intent.putExtra(EXTRA_ACTIVITY_TITLE, response.getTitle());
        intent.putExtra(EXTRA_REDIRECT_URL, response.getSuccessRedirectUrl());
        intent.putExtra(EXTRA_WEBVIEW_TYPE, response.getWebViewType());
        intent.putStringArrayListExtra(EXTRA_JAVASCRIPT_ALLOWED_DOMAINS, response.getJavaScriptAllowedDomains());
        intent.putExtra(EXTRA_ACCESS_FROM, accessFrom);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        intent.putExtra(EXTRA_PROPOSAL_ID, proposalId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request and proposal ids may be null and then appear as "null" in the log.
        logger.debug("web tickets opened from " + getIntent().getSerializableExtra(EXTRA_ACCESS_FROM)
                + ", request " + getIntent().getStringExtra(EXTRA_REQUEST_ID)
                + ", proposal " + getIntent().getStringExtra(EXTRA_PROPOSAL_ID));
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    @Override
    protected boolean isBackNavigationEnabled() {
        return true;
    }
}
