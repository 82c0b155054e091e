package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Locale;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.SupportActionInfo;
import via.rider.frontend.entity.support.enums.ActionListType;
import via.rider.frontend.request.SupportActionDetailsRequest;
import via.rider.frontend.request.SupportActionsListRequest;
import via.rider.frontend.response.GetSupportActionDetailsResponse;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.Optional;
import via.rider.repository.CredentialsRepository;
import via.rider.util.EmailUtils;

/**
 * Base of the screens that offer support actions (the support center and a ride's history
 * details): it lists the actions with {@link SupportActionsListRequest}, fetches the details of the
 * one the rider picks with {@link SupportActionDetailsRequest} and hands them to
 * {@link SupportActionActivity}, whose answer arrives in {@link #onSupportActionExecuted(boolean)}.
 */
public abstract class BaseSupportActivity extends ToolbarActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseSupportActivity.class);

    protected static final int REQUEST_CODE_SUPPORT_ACTION = 41;

    protected CredentialsRepository credentialsProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        credentialsProvider = new CredentialsRepository(this);
        super.onCreate(savedInstanceState);
    }

    @LayoutRes
    public int getLayoutRes() {
        return 0;
    }

    @IdRes
    public int getToolbarId() {
        return 0;
    }

    @DrawableRes
    protected int getBackIconRes() {
        return super.getHomeIconResource();
    }

    @Override
    public int getLayoutResId() {
        return getLayoutRes();
    }

    @Override
    public int getToolbarResId() {
        return getToolbarId();
    }

    @Override
    protected int getHomeIconResource() {
        return getBackIconRes();
    }

    /**
     * The ride the support is about, or null for general support.
     */
    @Nullable
    protected Long getRideId() {
        return null;
    }

    /**
     * The title the support action screen is opened with (a string resource id), or null for its
     * own.
     */
    @Nullable
    protected Long getActivityTitle() {
        return null;
    }

    public void setLoading(boolean loading) {
        showLoadingIndicator(loading);
    }

    /**
     * Screens that have a progress view show it here.
     */
    public void showLoadingIndicator(boolean show) {
        logger.debug("SupportCenter: loading " + show);
    }

    /**
     * Run once the screen's views are set up: records that support was opened, from which screen
     * (the origin extra its launcher sets) and whether in a ride.
     */
    protected void initSupportViews() {
        final String origin = getIntent() != null
                ? getIntent().getStringExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN") : null;
        final boolean inRide = isStartedInRide();
        logger.debug("SupportCenter: opened from " + origin + ", in ride " + inRide);
        AnalyticsLogger.logCustomProperty("support_center_open", MParticle.EventType.Navigation,
                new HashMap<String, String>() {{
                    put("origin", origin == null ? "null" : origin);
                    put("in_ride", inRide ? "Yes" : "No");
                }});
    }

    /**
     * Called with whether the action the rider picked was carried out.
     */
    protected abstract void onSupportActionExecuted(boolean success);

    /**
     * Lists the support actions, for a ride when rideId is given.
     */
    protected void requestSupportActions(@NonNull AuthCredentials credentials, @Nullable Long rideId,
                                         ResponseListener<GetSupportActionsListResponse> responseListener,
                                         ErrorListener errorListener) {
        new SupportActionsListRequest(credentials, getCityId(), getClientInfo(), LocaleUtils.getLocale(this), rideId,
                responseListener, errorListener).send();
    }

    /**
     * Records that the rider asked about an issue (the action, or the e-mail fallback when null).
     */
    protected void showSupportIssue(@Nullable SupportAction action, @Nullable View clickedView) {
        final String actionId = action != null ? action.getActionId() : "fallback_email";
        final Long rideId = getRideId();
        logger.debug("SupportCenter: issue click " + actionId);
        AnalyticsLogger.logCustomProperty("support_center_issue_click", MParticle.EventType.Navigation,
                new HashMap<String, String>() {{
                    put("incident_type", actionId);
                    put("ride_id", rideId == null ? "null" : String.valueOf(rideId));
                }});
    }

    /**
     * Helps by the action with the given id that has no screen of its own: the e-mail fallback ("fallback_email", the
     * only one the screens name), which writes to support.
     */
    protected void openSupportAction(@NonNull String actionId) {
        sendSupportEmail(actionId);
    }

    /**
     * Writes to support about the action (e.g. "fallback_email"): the server's details of the action give support's
     * address; without them (offline, or the server's error) the rider picks the address in the mail app.
     */
    protected void sendSupportEmail(@NonNull String actionId) {
        Optional<AuthCredentials> credentials = credentialsProvider.getCredentials();
        if (!ConnectivityUtils.isConnected(this) || !credentials.isPresent()) {
            composeSupportEmail(null);
            return;
        }
        setLoading(true);
        new SupportActionDetailsRequest(credentials.get(), getCityId(), getClientInfo(), actionId,
                getRideId(), Locale.getDefault().getCountry(),
                response -> composeSupportEmail(response.getExecuteAction().getExecuteActionParameters().getSupportEmail()),
                error -> {
                    logger.error("SupportCenter: support e-mail details error", error);
                    composeSupportEmail(null);
                }).send();
    }

    private void composeSupportEmail(@Nullable String email) {
        setLoading(true);
        EmailUtils.composeSupportEmail(credentialsProvider.getCredentials(), email, getRideId(), intent -> {
            setLoading(false);
            startActivity(intent);
        });
    }

    /**
     * Fetches the details of the action and opens the support action screen with them.
     */
    public void onSupportActionClick(@NonNull final SupportAction action) {
        SupportActionInfo info = action.getActionInfo();
        if (info != null && info.getActionType() == ActionListType.ActionTypeWeb && !TextUtils.isEmpty(info.getUrl())) {
            // A web action needs no details: its page opens in the support web view.
            Intent intent = new Intent(this, SupportCenterWebViewActivity.class);
            intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", info.getUrl());
            intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", action.getTitle());
            startSlideActivity(intent);
            return;
        }
        Optional<AuthCredentials> credentials = credentialsProvider.getCredentials();
        if (!ConnectivityUtils.isConnected(this) || !credentials.isPresent()) {
            logger.warning("SupportCenter: cannot open action " + action.getActionId());
            onSupportActionExecuted(false);
            return;
        }
        setLoading(true);
        new SupportActionDetailsRequest(credentials.get(), getCityId(), getClientInfo(), action.getActionId(),
                getRideId(), Locale.getDefault().getCountry(),
                response -> onSupportActionDetails(action, response),
                this::onSupportActionDetailsError).send();
    }

    private void onSupportActionDetails(SupportAction action, GetSupportActionDetailsResponse response) {
        setLoading(false);
        Intent intent = new Intent(this, SupportActionActivity.class);
        intent.putExtra("via.rider.activities.SupportActionActivity.SUPPORT_ORIGINAL_ACTION_EXTRA", action);
        intent.putExtra("via.rider.activities.SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA", response);
        if (getIntent() != null) {
            intent.putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN",
                    getIntent().getStringExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN"));
        }
        startSlideActivityForResult(intent, REQUEST_CODE_SUPPORT_ACTION);
    }

    private void onSupportActionDetailsError(APIError error) {
        setLoading(false);
        logger.error("SupportCenter: get support action details error", error);
        showErrorDialog(error, null);
        onSupportActionExecuted(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SUPPORT_ACTION) {
            onSupportActionExecuted(data != null
                    && data.getBooleanExtra("via.rider.activities.SupportCenterActivity.ACTION_EXECUTED_EXTRA", false));
        }
    }
}
