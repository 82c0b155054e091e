/*
 * Carries the values the rate-your-ride states pass along; StateSerializer writes it with Jackson
 * under the annotated keys and reads it back when a saved feedback state is resumed.
 */
package via.rider.statemachine.payload;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.response.PostRideDataResponse;
import via.rider.model.RideFeedbackParcel;

/**
 * Payload of the rate-your-ride states: the ride to rate and, once fetched, the post-ride data
 * the dialog is built from.
 */
public class RateYourRideDialogPayload {
    /**
     * These keys are what saved states hold; because unknown properties are ignored when reading,
     * renaming one would leave the field null after a resume instead of failing.
     */
    @JsonProperty("postRideDataResponse")
    @Nullable private PostRideDataResponse mPostRideDataResponse;
    @JsonProperty("rideFeedbackParcel")
    private RideFeedbackParcel mRideFeedbackParcel;

    /**
     * Kept for Jackson, which needs it to rebuild the payload when a saved state is read back.
     */
    public RateYourRideDialogPayload() {
    }

    public RateYourRideDialogPayload(@Nullable PostRideDataResponse postRideDataResponse, RideFeedbackParcel rideFeedbackParcel) {
        mPostRideDataResponse = postRideDataResponse;
        mRideFeedbackParcel = rideFeedbackParcel;
    }

    @Nullable
    public PostRideDataResponse getPostRideDataResponse() {
        return mPostRideDataResponse;
    }

    public RideFeedbackParcel getRideFeedbackParcel() {
        return mRideFeedbackParcel;
    }

    @Override
    public String toString() {
        return "RateYourRideDialogPayload{" +
                "mPostRideDataResponse=" + mPostRideDataResponse +
                ", mRideFeedbackParcel=" + mRideFeedbackParcel +
                '}';
    }
}
