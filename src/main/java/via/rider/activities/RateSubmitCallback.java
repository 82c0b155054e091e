/*
 * Sends a ride's rating, review text and chosen label ids to the server once credentials are
 * available. It reads the ride id and activity from the RateReviewListener that created it, and
 * results go to MapActivity's feedback listeners.
 */
package via.rider.activities;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.ride.RideLabel;
import via.rider.frontend.entity.ride.RideFeedback;
import via.rider.frontend.request.AddRideFeedbackRequest;
import via.statemachine.utils.ActionCallback;

class RateSubmitCallback implements ActionCallback<AuthCredentials> {
    final RateReviewListener listener;
    /**
     * Raw list, cast to RideLabel items when read.
     */
    final List labels;
    final Integer rating;
    final String reviewText;

    RateSubmitCallback(RateReviewListener listener, List labels, Integer rating, String reviewText) {
        this.listener = listener;
        this.labels = labels;
        this.rating = rating;
        this.reviewText = reviewText;
    }

    @Override
    public void call(AuthCredentials authCredentials) {
        List<Long> feedbackLabelIds = new ArrayList<>();
        // A null or empty label list sends an empty id list rather than null.
        if (labels != null && !labels.isEmpty()) {
            List<RideLabel> labels = ((List<RideLabel>) this.labels);
            for (RideLabel label : labels) {
                feedbackLabelIds.add(label.getId());
            }
        }

        RideFeedback feedback = new RideFeedback(listener.feedbackParcel.getRideId(), null, null, null, rating, null, reviewText, feedbackLabelIds);
        // The response listener is tied to the same ride id.
        new AddRideFeedbackRequest(authCredentials, listener.mapActivity.getCityId(), feedback, listener.mapActivity.getClientInfo(),
                listener.mapActivity.new AddRideFeedbackResponseListener(listener.feedbackParcel.getRideId()),
                listener.mapActivity.new AddRideFeedbackErrorListener()).send();
    }
}
