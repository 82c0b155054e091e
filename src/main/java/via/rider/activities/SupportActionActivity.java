/*
 * Shows the details of one support issue passed in through the intent and lets the rider carry out
 * its action. onCreate reads two serialized extras into the supportAction and
 * actionDetailsResponse fields, finishes with a false result if either is missing, logs an
 * impression and binds the header, icons and optional ride summary into the views. A click on the
 * action button branches on the details type to dial a phone number after a permission request,
 * compose an email, send a server request or open a web page. A server response shows a dialog
 * whose OK finishes with a true result, and a progress overlay covers the email and server steps.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;

import hannover.rider.R;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ResizableImageView;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.enums.icons.SupportActionBigIcon;
import via.rider.frontend.entity.support.enums.icons.SupportActionResponseIcon;
import via.rider.frontend.request.ExecuteSupportActionRequest;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.frontend.response.GetSupportActionDetailsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.util.DateUtils2;
import java.util.Date;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtils;
import via.rider.util.PermissionHelper;

/**
 * One instance serves as the click listener for every registered view, and onClick tells them
 * apart by view id.
 */
public class SupportActionActivity extends ToolbarActivity implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(SupportActionActivity.class);

    /**
     * Set by loadSupportAction during onCreate; every click and logging path dereferences it, so
     * it must be non-null before any listener is registered.
     */
    private SupportAction supportAction;
    /**
     * Set by loadActionDetails during onCreate; once onCreate passes its null check it holds the
     * response whose execute action and ride summary drive the screen.
     */
    private GetSupportActionDetailsResponse actionDetailsResponse;
    private RelativeLayout progressLayout;
    private CustomTextView toolbarTitle;
    private CustomTextView issueTitleText;
    private CustomTextView issueSubText;
    private CustomButton issueActionButton;
    private ResizableImageView skylineImage;
    private CustomTextView rideHistoryLink;
    private ImageView noShowLogo;
    private View rideDetailsCard;
    private CustomTextView dateText;
    private CustomTextView timeText;
    private CustomTextView costText;
    private CustomTextView originText;
    private CustomTextView destinationText;
    /**
     * Its permission callbacks only fire because onRequestPermissionsResult forwards results to
     * it.
     */
    private PermissionHelper permissionRequester = new PermissionHelper();

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_support_action;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    /**
     * Initializes everything required for the page to work in details
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressLayout = findViewById(R.id.rlProgressLayout);

        // The toolbar title may be absent. setToolbarTitleText tolerates a null toolbarTitle.
        if (toolbar != null) {
            toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        }

        issueTitleText = findViewById(R.id.tvIssueTitle);
        issueSubText = findViewById(R.id.tvIssueSubText);
        issueActionButton = findViewById(R.id.cbIssueAction);
        skylineImage = findViewById(R.id.ivIssueDetailsBottomSkyline);
        rideHistoryLink = findViewById(R.id.tvGoToHistory);
        noShowLogo = findViewById(R.id.ivReviewingNoShowLogo);
        rideDetailsCard = findViewById(R.id.cvIssueRideDetails);
        dateText = findViewById(R.id.tvIssueRideDetailsDate);
        timeText = findViewById(R.id.tvIssueRideDetailsTime);
        costText = findViewById(R.id.tvIssueRideDetailsCost);
        originText = findViewById(R.id.tvIssueRideDetailsOrigin);
        destinationText = findViewById(R.id.tvIssueRideDetailsDestination);

        // The || short-circuits, so when the action extra is missing the details extra is never
        // read; the return keeps bindActionDetails from running on null fields.
        if (loadSupportAction() == null || loadActionDetails() == null) {
            logger.error("Support: no issue type specified, finishing activity");
            finishWithResult(false);
            return;
        }
        // Without a ride summary the ride id is null, which logIncidentImpression records as the
        // string "null".
        logIncidentImpression(supportAction.getActionId(), actionDetailsResponse.getRideSummary() != null?
                actionDetailsResponse.getRideSummary().getRideId() : null);

        bindActionDetails(supportAction, actionDetailsResponse);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the helper run the callback given in callDriver, which is what actually
        // starts the call.
        permissionRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cbIssueAction:
                onIssueActionClick(actionDetailsResponse);
                break;
            case R.id.tvGoToHistory:
                logger.debug("Support: go to ride history click");
                // Blocks a second tap for one second so a double tap does not open ride history
                // twice.
                disableClickTemporarily(rideHistoryLink);
                startSlideActivity(new Intent(this, HistoryActivity.class));
                break;
        }
    }

    /**
     * Null or empty text hides the cost row instead of showing a blank value.
     */
    private void showAmountCharged(@Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            costText.setVisibility(View.GONE);
        } else {
            costText.setText(text);
            costText.setVisibility(View.VISIBLE);
        }
    }

    private void setDateText(@NonNull String text) {
        dateText.setText(text);
    }

    private void setDestinationText(@NonNull String text) {
        destinationText.setText(text);
    }

    private void setOriginText(@NonNull String text) {
        originText.setText(text);
    }

    /**
     * Non-empty text is wrapped in the ride-time string resource; bindActionDetails passes null
     * when a text description replaces the timestamp, which hides the time row.
     */
    private void setTimeText(@Nullable String text) {
        if (!TextUtils.isEmpty(text)) {
            timeText.setText(getString(R.string.support_action_ride_time, text));
            timeText.setVisibility(View.VISIBLE);
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    private void setSubHeader(@NonNull String text) {
        issueSubText.setText(text);
    }

    /**
     * An empty title falls back to the generic support title; without a toolbar title view this
     * does nothing.
     */
    private void setToolbarTitleText(@Nullable String text) {
        if (toolbarTitle != null) {
            toolbarTitle.setText(TextUtils.isEmpty(text) ? getString(R.string.support_title) : text);
        }
    }

    /**
     * The icon is replaced only when one is given, otherwise the logo keeps its current drawable;
     * hiding the button means the action cannot be triggered again from this screen.
     */
    private void showConfirmation(@NonNull String confirmationMsg, @Nullable SupportActionResponseIcon supportActionResponseIcon) {
        if (supportActionResponseIcon != null) {
            noShowLogo.setImageResource(supportActionResponseIcon.getIconResId());
        }
        noShowLogo.setVisibility(View.VISIBLE);
        issueSubText.setVisibility(View.GONE);
        issueActionButton.setVisibility(View.GONE);
        setHeader(confirmationMsg);
    }

    @SuppressLint("MissingPermission")
    private void callDriver(@NonNull final String phoneNumber) {
        // Request code 4 identifies this request to the helper; the callback gets whether the call
        // permission was granted and dialNumber chooses the intent from it.
        permissionRequester.requestPermissions(this, 4,
                canCall -> dialNumber(phoneNumber, canCall), PermissionHelper.CALL_PHONE_PERMISSIONS);
    }

    /**
     * The request goes out only when the device is online and credentials exist; with no
     * credentials nothing happens and no overlay is shown, while offline shows the no-connection
     * dialog.
     */
    private void executeServerAction(@Nullable Long rideId, @NonNull String actionId) {
        if (ConnectivityUtils.isConnected(this)) {

            Optional<AuthCredentials> ccreds = credentialsRepository.getCredentials();
            if (ccreds.isPresent()) {
                setLoading(true);

                // pass action name
                logIncidentInteraction(supportAction.getActionId(), "null", rideId);

                // Success and failure come back through onExecuteResponse and onExecuteError,
                // which both clear the overlay set just above.
                new ExecuteSupportActionRequest(ccreds.get(), getCityId(), getClientInfo(),
                        "1", rideId, actionId,
                        this::onExecuteResponse,
                        this::onExecuteError).send();
            }
        } else {
            DialogUtils.showNoConnectionDialog(this, null);
        }
    }

    private void setLoading(boolean loading) {
        progressLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void finishWithResult(boolean actionExecuted) {
        logger.debug("SupportCenter: finishing with result == " + actionExecuted);
        // The result code is RESULT_OK in every case; the boolean extra tells the caller whether
        // the action ran, false for missing input and true after the response dialog's OK.
        setResult(RESULT_OK, new Intent().putExtra("via.rider.activities.SupportCenterActivity.ACTION_EXECUTED_EXTRA", actionExecuted));
        finish();
    }

    private String getIncidentOrigin() {
        // A missing or empty extra falls back to "support_center" as the analytics origin.
        String origin = getIntent().getStringExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN");
        if (TextUtils.isEmpty(origin)) {
            origin = "support_center";
        }
        return origin;
    }

    /**
     * Prefers the ride id from the ride summary; without a summary, and only if the activity was
     * started in a ride, it uses the repository's current ride id, otherwise null.
     */
    private Long getRideId(@Nullable GetSupportActionDetailsResponse actionDetailsResponse) {
        Long rideId = null;

        if (actionDetailsResponse != null && actionDetailsResponse.getRideSummary() != null) {
            rideId = actionDetailsResponse.getRideSummary().getRideId();
        } else if (isStartedInRide() && rideRepository.getRideId().isPresent()) {
            rideId = rideRepository.getRideId().orElse(null);
        }

        return rideId;
    }

    private void handleExecuteResponse(@NonNull ExecuteSupportActionResponse resp) {
        logger.info("SupportCenter: reportAndLogout execute support action response");
        // The button label is the first server-supplied button, e.g. buttons ["Got it", "Later"]
        // give "Got it"; later entries are ignored, and a null or empty list falls back to the
        // local OK string.
        String ok = resp.getButtons() == null || resp.getButtons().isEmpty()
                ? getString(R.string.ok) : resp.getButtons().get(0);

        // The dialog's OK finishes the activity with a true result; the confirmation below is
        // drawn underneath it meanwhile.
        DialogUtils.showDialog(this, resp.getTitle(), resp.getBody(), ok, this::onDialogOk, null, null, true);
        // Without confirmation text the screen keeps its original header, sub-text and button.
        if (!TextUtils.isEmpty(resp.getConfirmationText())) {
            showConfirmation(resp.getConfirmationText(), resp.getSupportActionResponseIcon());
        }
    }

    private void bindActionDetails(@NonNull SupportAction supportAction,
                                   @NonNull GetSupportActionDetailsResponse actionDetailsResponse) {
        rideHistoryLink.setOnClickListener(this);
        issueActionButton.setOnClickListener(this);
        rideDetailsCard.setOnClickListener(this);

        // Action parameters supply the big icon and toolbar title; without them the accident icon
        // and the default support title are used.
        if (supportAction.getActionInfo().getActionParameters() != null) {
            skylineImage.setImageResource(supportAction.getActionInfo().getActionParameters().getSupportActionBigIcon().getIconResId());
            setToolbarTitleText(supportAction.getActionInfo().getActionParameters().getActionViewTitle());
        } else {
            skylineImage.setImageResource(SupportActionBigIcon.ACCIDENT.getIconResId());
            setToolbarTitleText(getString(R.string.support_title));
        }

        setHeader(actionDetailsResponse.getHeader());
        setSubHeader(actionDetailsResponse.getSubHeader());
        setActionButtonTitle(actionDetailsResponse.getActionButtonTitle());
        if (!TextUtils.isEmpty(actionDetailsResponse.getGoToRideHistoryLinkText())) {
            rideHistoryLink.setText(actionDetailsResponse.getGoToRideHistoryLinkText());
        }

        // The ride details fields are filled only when a ride summary exists; otherwise they keep
        // their layout defaults.
        if (actionDetailsResponse.getRideSummary() != null) {
            showAmountCharged(actionDetailsResponse.getRideSummary().getAmountChargedStr());

            // With no text description the timestamp is treated as seconds and scaled to
            // milliseconds before the cast, so 12.5 becomes 12500 ms and fractional seconds keep
            // millisecond precision.
            if (TextUtils.isEmpty(actionDetailsResponse.getRideSummary().getRideOccurrenceDescription().getText())) {
                setDateText(DateUtils2.formatDate(new Date((long) (actionDetailsResponse.getRideSummary().getRideOccurrenceDescription().getTimestamp() * 1000))));
                setTimeText(DateUtils2.formatTime(new Date((long) (actionDetailsResponse.getRideSummary().getRideOccurrenceDescription().getTimestamp() * 1000))));
            } else {
                setDateText(actionDetailsResponse.getRideSummary().getRideOccurrenceDescription().getText());
                setTimeText(null);
            }

            setOriginText(actionDetailsResponse.getRideSummary().getOrigin());
            setDestinationText(actionDetailsResponse.getRideSummary().getDestination());
        }
    }

    private void dialNumber(final String phoneNumber, final Boolean canCall) {
        logIncidentInteraction(supportAction.getActionId(), "phone", getRideId(actionDetailsResponse));

        // With the permission granted ACTION_CALL places the call directly; otherwise ACTION_DIAL
        // opens the dialer with the number filled in.
        final Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * A null response only clears the overlay, leaving the screen unchanged.
     */
    private void onExecuteResponse(ExecuteSupportActionResponse resp) {
        logger.info("SupportCenter: execute support action response");
        if (resp != null) {
            handleExecuteResponse(resp);
        }
        setLoading(false);
    }

    /**
     * The overlay is cleared first so the error dialog is not shown over the progress view.
     */
    private void onExecuteError(APIError error) {
        logger.error("SupportCenter: execute support action error");
        setLoading(false);
        showErrorDialog(error, null);
    }

    private void onDialogOk(DialogInterface dialog, int which) {
        finishWithResult(true);
    }

    /**
     * Called back by EmailUtils with the composed intent; the overlay shown in sendFeedbackEmail
     * is cleared whether or not an email app was found.
     */
    private void startEmailIntent(Intent i) {
        try {
            startActivity(i);
        } catch (ActivityNotFoundException pe) {
            DialogUtils.showMessageDialog(this, getString(R.string.couldnt_start_email_app), null);
        }
        setLoading(false);
    }

    private void logIncidentImpression(@NonNull final String incidentType, @Nullable final Long rideId) {
        // The double-brace initializer builds the property map as an anonymous HashMap subclass; a
        // null ride id is stored as the string "null".
        AnalyticsLogger.logCustomProperty("support_center_incident_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("origin", getIncidentOrigin());
            put("incident_type", incidentType);
            put("ride_id", rideId == null? "null" : String.valueOf(rideId));
        }});
    }

    private void logIncidentInteraction(@NonNull final String actionName,
                                        @NonNull final String actionType, Long rideId) {
        AnalyticsLogger.logCustomProperty("support_center_incident_interaction", MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
            put("incident_type", actionName);
            put("contact_option", actionType);
            put("ride_id", rideId == null ? "null" : String.valueOf(rideId));
        }});
    }

    /**
     * The button is disabled for a second before branching; any details type not listed falls to
     * the default and does nothing.
     */
    private void onIssueActionClick(@NonNull GetSupportActionDetailsResponse actionDetailsResponse) {
        logger.debug("Support: issue action click: " + actionDetailsResponse);
        disableClickTemporarily(issueActionButton);
        switch (actionDetailsResponse.getExecuteAction().getActionDetailsType()) {
            case ActionDetailsCall:
                callDriver(actionDetailsResponse.getExecuteAction().getExecuteActionParameters().getDriverPhoneNumber());
                break;
            case ActionDetailsEmail:
                sendFeedbackEmail(actionDetailsResponse.getExecuteAction().getExecuteActionParameters().getSupportEmail());
                break;
            case ActionDetailsServer:
                executeServerAction(actionDetailsResponse.getRideSummary() != null ?
                        actionDetailsResponse.getRideSummary().getRideId() : null, supportAction.getActionId());
                break;
            case ActionDetailsWeb:
                openWebAction(actionDetailsResponse);
                break;
            default:
                break;
        }
    }

    /**
     * Nothing happens when the execute parameters are null; otherwise the URL and the support
     * title are passed to the web view activity.
     */
    private void openWebAction(@NonNull GetSupportActionDetailsResponse actionDetailsResponse) {
        if (actionDetailsResponse.getExecuteAction().getExecuteActionParameters() != null) {
            logIncidentInteraction(supportAction.getActionId(), "zd_ticket", getRideId(actionDetailsResponse));

            Intent intent = new Intent(SupportActionActivity.this, SupportCenterWebViewActivity.class);
            intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", actionDetailsResponse.getExecuteAction().getExecuteActionParameters().getUrl());
            intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", getString(R.string.support_title));
            startSlideActivity(intent);
        }
    }

    /**
     * The overlay stays up until startEmailIntent runs; the email gets the base class's last known
     * ride id while analytics uses getRideId.
     */
    private void sendFeedbackEmail(@NonNull String email) {
        logger.info("SupportCenter: onSendUsFeedbackClick");
        logIncidentInteraction(supportAction.getActionId(), "email", getRideId(actionDetailsResponse));

        setLoading(true);
        EmailUtils.composeSupportEmail(credentialsRepository.getCredentials(), email,
                getLastKnownRideId(), this::startEmailIntent);
    }

    /**
     * postDelayed runs on the view's own thread queue, restoring clickability 1000 ms later.
     */
    private void disableClickTemporarily(@NonNull final View view) {
        view.setClickable(false);
        view.postDelayed(() -> view.setClickable(true), 1000);
    }

    private SupportAction loadSupportAction() {
        // The assignment inside the return both stores the field and returns it, so onCreate's
        // null check tests the stored value; an extra of another type would throw
        // ClassCastException here.
        return supportAction = (SupportAction) getIntent().getSerializableExtra("via.rider.activities.SupportActionActivity.SUPPORT_ORIGINAL_ACTION_EXTRA");
    }

    private GetSupportActionDetailsResponse loadActionDetails() {
        // Same pattern as loadSupportAction, filling the actionDetailsResponse field that every
        // click handler reads.
        return actionDetailsResponse = (GetSupportActionDetailsResponse) getIntent().getSerializableExtra("via.rider.activities.SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA");
    }

    private void setActionButtonTitle(@NonNull String text) {
        issueActionButton.setText(text);
    }

    private void setHeader(@NonNull String text) {
        issueTitleText.setText(text);
    }

}
