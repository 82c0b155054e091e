/*
 * Handles the two outcomes of the ride rating dialog for one ride. Dismissing marks feedback as
 * sent, logs a skipped review, clears the help info's last ride and opens the inter-modal top
 * view. Submitting logs the review, starts a tip payment when a tip was chosen, and sends the
 * rating through RateSubmitCallback once credentials are available. Both paths drop the ride from
 * rideRepository when one exists.
 */
package via.rider.activities;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.List;

import via.rider.callbacks.RideDetailsListener;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.ride.RideLabel;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.repository.RideRepository;

class RateReviewListener implements RideDetailsListener {
    final MapActivity mapActivity;
    final RideFeedbackParcel feedbackParcel;

    RateReviewListener(MapActivity mapActivity, RideFeedbackParcel feedbackParcel) {
        this.mapActivity = mapActivity;
        this.feedbackParcel = feedbackParcel;
    }

    /**
     * Dismiss path: the ride still counts as having feedback, so it is marked in both the
     * repository and the isFeedbackSent flag.
     */
    @Override
    public void onRideDetailsCleared() {
        MapActivity.logger.debug("onRateDismissed");

        mapActivity.rideFeedbackRepository.setFeedbackSent(feedbackParcel.getRideId());

        HashMap<String, String> logMap = new HashMap<>();
        logMap.put("ride_id", String.valueOf(feedbackParcel.getRideId()));
        logMap.put("review_skipped", "Yes");
        // A skipped review is logged with rating "-1".
        logMap.put("review_rating", "-1");

        AnalyticsLogger.logCustomProperty("RideReview", MParticle.EventType.Other, logMap);

        mapActivity.isFeedbackSent = true;
        Optional<AuthCredentials> credentialsOptional = mapActivity.credentialsRepository.getCredentials();
        if (credentialsOptional.isPresent()) {
            long userId = credentialsOptional.get().getId();
            // Only when credentials and stored help info both exist is lastRideId reset to -1 and
            // written back.
            SerializableUserHelpInfo userHelpInfo = mapActivity.userHelpInfoRepository
                    .getUserHelpInfoById(userId);
            if (userHelpInfo != null) {
                userHelpInfo.setLastRideId(-1L);
                mapActivity.userHelpInfoRepository
                        .updateUserHelpInfo(userId, userHelpInfo);
            }
        }
        mapActivity.onRideFeedbackFailed();

        RideRepository rideRepository = mapActivity.rideRepository;
        if (rideRepository != null) {
            rideRepository.dropIfExist(feedbackParcel.getRideId());
        }

        AnalyticsLogger.logCustomProperty("ride_review_x_button_click", "ride_id", String.valueOf(feedbackParcel.getRideId()), MParticle.EventType.Other);

        mapActivity.openInterModalTopView();
    }

    @Override
    public void onRideDetailsLoaded(@Nullable Integer rating,
                                    @Nullable String feedbackText,
                                    @Nullable List<RideLabel> feedbackLabels,
                                    @Nullable Integer tipAmountCents,
                                    @Nullable Integer tipOptionId,
                                    @Nullable String tipAmountFormatted,
                                    @Nullable String paymentOptionId,
                                    @NonNull String isTipSupported,
                                    @Nullable Boolean optOutOfTipping) {

        MapActivity.logger.debug("onRateSubmit");

        HashMap<String, String> logMap = new HashMap<>();
        logMap.put("ride_id", String.valueOf(feedbackParcel.getRideId()));
        logMap.put("review_skipped", "No");
        // String.valueOf on a null Integer yields "null", so an unrated submit logs "null" here
        // and in ride_rating.
        logMap.put("review_rating", String.valueOf(rating));

        AnalyticsLogger.logCustomProperty("RideReview", MParticle.EventType.Other, logMap);

        // Either a tip amount or a tip option starts the tip request, with the dialog marked busy;
        // otherwise the progress layout is hidden.
        if (tipAmountCents != null || tipOptionId != null) {
            mapActivity.showProgressLayout();
            mapActivity.rateYourRideDialog.setTipInProgress(true);
            mapActivity.submitPostRideTip(tipAmountCents, tipOptionId, paymentOptionId, isTipSupported);
        } else {
            mapActivity.hideProgressLayout();
        }

        // A null rating is stored as 0.
        mapActivity.bubbleCount = rating == null ? 0 : rating;
        KeyboardUtils.hideKeyboard(mapActivity);

        AnalyticsLogger.logCustomEvent("Review rating");
        // The feedback request itself is built in RateSubmitCallback after the credentials arrive.
        mapActivity.requestAuthCredentials(new RateSubmitCallback(this, feedbackLabels, rating, feedbackText));

        HashMap<String, String> logCustomPropMap = new HashMap<>();
        logCustomPropMap.put("ride_id", String.valueOf(feedbackParcel.getRideId()));
        logCustomPropMap.put("ride_rating", String.valueOf(rating));
        // Counts chosen labels, with null as 0; three labels log "3".
        logCustomPropMap.put("num_of_labels_chosen", String.valueOf(feedbackLabels != null ? feedbackLabels.size() : 0));
        logCustomPropMap.put("written_review", TextUtils.isEmpty(feedbackText) ? "False" : "True");
        if (tipAmountFormatted != null) {
            logCustomPropMap.put("selected_tip_value", tipAmountFormatted);
        }

        if (optOutOfTipping != null) {
            logCustomPropMap.put("opt_out_tip", optOutOfTipping ? "Yes" : "No");
        }

        // tip_added depends only on a non-empty payment option id, not on the tip amount.
        logCustomPropMap.put("tip_added", TextUtils.isEmpty(paymentOptionId) ? "False" : "True");

        AnalyticsLogger.logCustomProperty("ride_review_submitted", MParticle.EventType.Other, logCustomPropMap);

        RideRepository rideRepository = mapActivity.rideRepository;
        if (rideRepository != null) {
            rideRepository.dropIfExist(feedbackParcel.getRideId());
        }
    }

}
