package via.rider.viewmodel;

import android.content.DialogInterface;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.location.LocationCallback;
import java.util.List;

import hannover.rider.R;
import common.lifecycle.LifecycleHandler;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks2.MapCameraListener;
import via.rider.callbacks2.RouteBoundsCallback;
import via.rider.components.ActionBanner;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.controllers.InRideController;
import via.rider.controllers.googlemap.PickupMapController;
import via.rider.controllers.LegacyRideController;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.SuggestionsDialog;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.ride.ManualSelectionLocation;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.NoSuchRide;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.response.AddRideFeedbackResponse;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.model.RiderStatus;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.util.DialogUtils;
import via.statemachine.State;

public class LegacyMapViewModel extends BaseViewModel<State<?>>
        implements MapCameraListener, RouteBoundsCallback, ToggleListener, LifecycleHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);

    private LegacyRideController mLegacyRideController;
    private ActionBanner mAlertDialog;
    private PickupMapController mMapController;
    private InRideController mInRideController;
    private TicketToggleButtonNew mTicketToggleButton;
    private boolean mWasRideStatusChanged;

    private Integer mRating;
    private Long mRideId;
    private RideStatus mRideStatus;
    private RiderStatus mRiderStatus;
    private String mFeedbackMessage;
    private boolean mFeedbackSubmitted;
    private boolean mAnalyticsTracked;
    private View mCarInfoWindowView;
    private boolean mViewInitialized;
    private boolean mPendingUpdate;
    private LocationCallback mLocationCallback;
    private Location mLastLocation;
    private RateYourRideAndTippingDialog mRateYourRideDialog;
    private SuggestionsDialog mSuggestionsDialog;

    /**
     * Handles a successful feedback submission. It marks the ride's feedback as sent, then chooses
     * between the detailed-feedback flow and suggestions from the rating and response.
     */
    protected class AddRideFeedbackListener implements ResponseListener<AddRideFeedbackResponse> {

        /**
         * Shadows the outer mRideId, so the result is applied to the ride this request was made
         * for, even if the outer field changes before the response arrives.
         */
        private long mRideId;

        public AddRideFeedbackListener(long rideId) {
            mRideId = rideId;
        }

        @Override
        public void onResponse(AddRideFeedbackResponse response) {
            getRepositories().getRideFeedbackRepository().setFeedbackSent(mRideId);
            // Cleared before the response text is checked, so text from an earlier feedback never
            // carries over when this response has none.
            mFeedbackMessage = null;
            hideProgressLayout3();
            mFeedbackSubmitted = true;
            Optional<AuthCredentials> userDetails = getRepositories().getCredentialsRepository().getCredentials();
            if (userDetails.isPresent()) {
                long userId = userDetails.get().getId();
                SerializableUserHelpInfo userHelpInfo = getRepositories().getUserHelpInfoRepository()
                        .getUserHelpInfoById(userId);
                if (userHelpInfo != null) {
                    // -1 is stored as the last ride id once feedback for it has been sent.
                    userHelpInfo.setLastRideId(-1L);
                    getRepositories().getUserHelpInfoRepository().updateUserHelpInfo(userId, userHelpInfo);
                }
            }
            if (!TextUtils.isEmpty(response.getFeedbackResponseText())) {
                mFeedbackMessage = response.getFeedbackResponseText();

                // A positive rating with feedback options in the response goes to the
                // detailed-feedback flow, and suggestions stay off. Otherwise suggestions depend
                // on the rating, as in the branches below.
                if (mRating > 0
                        && response.getRiderFeedbackDetailsOptions() != null
                        && response.getRiderFeedbackDetailsOptions().getOptions() != null) {
                    logger.info("Ride feedback message = " + mFeedbackMessage);
                    onRideFeedbackResult(mRideId, response.getRiderFeedbackDetailsOptions(), false);
                } else {
                    // Suggestions open only for a 5 rating when the rate-app option has not been
                    // selected yet. Only then is the server's thank-you text also shown in a
                    // dialog.
                    boolean suggesstionsEnabled = mRating == 5 && !getRepositories().getRateAppOption().isSelected();

                    onRideFeedbackResult(mRideId, response.getRiderFeedbackDetailsOptions(), suggesstionsEnabled);

                    if (suggesstionsEnabled) {
                        DialogUtils.showMessageDialog(getHost().getActivity(),
                                getHost().getActivity().getString(R.string.rate_thank_you),
                                response.getFeedbackResponseText(),
                                getHost().getActivity().getString(R.string.ok));
                    }
                }
            } else {
                // Without response text, a 5 rating alone enables suggestions; the rate-app option
                // is not checked here.
                boolean suggesstionsEnabled = mRating == 5;

                onRideFeedbackResult(mRideId, response.getRiderFeedbackDetailsOptions(), suggesstionsEnabled);
            }
        }
    }

    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError apiError) {
            getErrorHandler().onCancelRideError(apiError);
            hideProgressLayout3();
            // The error handler and progress layout are always updated. The auth event or error
            // dialog follows only while a map is present.
            if (getGoogleMapController().getGoogleMap() != null) {
                try {
                    // Rethrowing dispatches on the error's subtype. The first matching catch
                    // handles it, so AuthError must stay ahead of the general APIError clause.
                    throw apiError;
                } catch (AuthError e) {
                    postEvent(AuthErrorEvent.class, e);
                } catch (APIError err) {
                    logger.debug("Cancel ride error");
                    getHost().getActivity().showApiErrorDialog(err, null);
                }
            }
        }
    }

    protected class CancellationDetailsListener implements ResponseListener<GetCancellationDetailsResponse> {

        private void onConfirmCancel(DialogInterface dialog, int which) {
            resetRideState2();
        }

        private void onDismissCancel(DialogInterface dialog, int which) {
            getBookRideFlowController().onCancelDialogClosed(true);
        }

        @Override
        public void onResponse(GetCancellationDetailsResponse response) {

            hideProgressLayout3();
            getErrorHandler().onCancellationDetailsReceived(response);
            // Defaults apply when the response or its cancellation is null, giving a dialog with
            // empty title and text.
            String details = "";
            String title = "";

            if (response != null
                    && response.getCancellation() != null
                    && response.getCancellation().getFeeExplanation() != null) {
                details = response.getCancellation().getFeeExplanation();
            }
            // The title is set only when there is no fee explanation. The dialog therefore shows
            // either the fee explanation or the generic title, never both.
            if (response != null
                    && response.getCancellation() != null
                    && TextUtils.isEmpty(response.getCancellation().getFeeExplanation())) {
                title = getHost().getActivity().getResources().getString(R.string.cancel_ride_dialog_title);
            }
            // The dialog is kept in mAlertDialog. "Yes" resets the ride state and "no" reports the
            // cancel dialog as closed.
            mAlertDialog = DialogUtils.showConfirmDialog(getHost().getActivity(), title, details,
                    getHost().getActivity().getString(R.string.yes),
                    (dialog, which) -> onConfirmCancel(dialog, which),
                    getHost().getActivity().getString(R.string.no),
                    (dialog, which) -> onDismissCancel(dialog, which),
                    false);
        }
    }

    protected class RideActionErrorListener implements ErrorListener {

        private void onDismissNoSuchRide(DialogInterface dialog, int which) {
            onRideFeedbackResultFailed();
        }

        private void onDismissRideStatusError(DialogInterface dialog, int which) {
            onRideFeedbackResultFailed();
        }

        private void onDismissTException(DialogInterface dialog, int which) {
            onRideFeedbackResultFailed();
        }

        private void onDismissApiError(DialogInterface dialogInterface, int which) {
            // The submit button is re-enabled only while the rating dialog is still open, so the
            // rider can retry.
            if (isRideDialogShowing()) {
                mRateYourRideDialog.enableSubmitButton();
            }
        }

        @Override
        public void onErrorResponse(APIError apiError) {
            hideProgressLayout3();
            try {
                throw apiError;
            } catch (AuthError e) {
                postEvent(AuthErrorEvent.class, e);
            } catch (NoSuchRide e) {
                DialogUtils.showAlertDialog(getHost().getActivity(), e.getMessage(),
                        (dialog, which) -> onDismissNoSuchRide(dialog, which));
            } catch (RideStatusError e) {
                DialogUtils.showAlertDialog(getHost().getActivity(), e.getMessage(),
                        (dialog, which) -> onDismissRideStatusError(dialog, which));
            } catch (TException e) {
                getHost().getActivity().showApiErrorDialog(e,
                        (dialog, which) -> onDismissTException(dialog, which));
            } catch (APIError apiException) {
                getHost().getActivity().showApiErrorDialog(apiException,
                        (dialog, which) -> onDismissApiError(dialog, which));
            }
        }
    }

    private class ErrorDialogListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError apiError) {
            try {
                throw apiError;
            } catch (AuthError authError) {
                postEvent(AuthErrorEvent.class, authError);
            } catch (APIError error) {
                getHost().getActivity().showApiErrorDialog(error,
                        (dialog, which) -> dismissSuggestionsDialog(dialog, which));
            }
        }

        private void dismissSuggestionsDialog(DialogInterface dialog, int which) {
            if (mSuggestionsDialog != null && mSuggestionsDialog.isShowing()) {
                mSuggestionsDialog.enableSuggestionClicks();
            }
        }
    }

    private class HeartBeatErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError apiError) {
            // Both collaborators are null-checked because a heartbeat error can arrive while they
            // are unset.
            if (getErrorHandler() != null) {
                getErrorHandler().onHeartBeatError(apiError);
            }
            if (getGoogleMapController() != null) {
                getGoogleMapController().onHeartBeatError(apiError);
            }
            // UnsupportedAppVersion and TException errors are only logged here, apart from the
            // handlers notified above.
            try {
                throw apiError;

            } catch (AuthError authError) {
                postEvent(AuthErrorEvent.class, authError);

            } catch (UnsupportedAppVersion e) {
                logger.error("MapActivity.OnHeartBeatError UnsupportedAppVersion: " + e.getMessage());

            } catch (TException e) {
                logger.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());

            } catch (APIError e) {
                logger.error("MapActivity.OnHeartBeatError APIError: " + e.getClass().toString() + ": "
                        + e.getMessage());
            }
        }
    }

    private class HeartBeatListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            // The flag is read when the response arrives, not when the request was sent.
            processHeartBeat(response, mWasRideStatusChanged);
        }
    }

    private class RideFeedbackDetailsListener implements ResponseListener<RideFeedbackDetailsResponse> {

        @Override
        public void onResponse(RideFeedbackDetailsResponse response) {
            // The suggestions dialog is dismissed only while the activity is not finishing.
            if (!getHost().getActivity().isFinishing() && mSuggestionsDialog != null
                    && mSuggestionsDialog.isShowing()) {
                mSuggestionsDialog.dismiss();
            }
            // Empty or missing feedback text shows no alert and is reported as a request failure.
            if (response.getFeedbackText() != null && !TextUtils.isEmpty(response.getFeedbackText())) {
                DialogUtils.showAlertDialog(getHost().getActivity(), response.getFeedbackText(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // this is the anonymous click listener, so its class is reported
                                // rather than RideFeedbackDetailsListener.
                                reportRequestFailure(new RequestFailureInvestigation(this.getClass(), "OnRideFeedbackDetailsResponse::showAlertDialog"));
                            }
                        });
            } else {
                reportRequestFailure(
                        new RequestFailureInvestigation(RideFeedbackDetailsListener.class, "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    interface RideListCallback {
        void onRidesLoaded(List<ManualSelectionLocation> rides);
    }
}
