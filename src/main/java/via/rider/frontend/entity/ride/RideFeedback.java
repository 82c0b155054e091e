/*
 * Gathers what a rider sends back about a ride: rating, tip, category, free text and chosen label
 * ids. These travel together with the ride id, a phone number and a feedback token.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class RideFeedback implements Serializable {
    private final Long mRideId;
    private final String mPhoneNumber;
    private final String mFeedbackToken;
    /**
     * Both the tip and the rating are boxed, so an unset value stays null rather than becoming 0.
     * No range is checked, so any integer, including a negative one, is kept.
     */
    private final Integer mTipAmount;
    private final Integer mRating;
    private final String mCategory;
    private final String mText;
    /**
     * The constructor stores the caller's list reference and the getter returns it, so a later
     * change to that list changes this feedback. Duplicates and order are kept; a missing key
     * gives null, while [] gives an empty list.
     */
    private final List<Long> mLabelIds;

    @JsonCreator
    public RideFeedback(@JsonProperty("ride_id") Long rideId,
                        @JsonProperty("phone_number") String phoneNumber,
                        @JsonProperty("feedback_token") String feedbackToken,
                        @JsonProperty("tip_amount") Integer tipAmount,
                        @JsonProperty("rating") Integer rating,
                        @JsonProperty("category") String category,
                        @JsonProperty("text") String text,
                        @JsonProperty("label_ids") List<Long> labelIds) {
        mRideId = rideId;
        mPhoneNumber = phoneNumber;
        mFeedbackToken = feedbackToken;
        mTipAmount = tipAmount;
        mRating = rating;
        mCategory = category;
        mText = text;
        mLabelIds = labelIds;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

    @JsonProperty("phone_number")
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @JsonProperty("feedback_token")
    public String getFeedbackToken() {
        return mFeedbackToken;
    }

    @JsonProperty("tip_amount")
    public Integer getTipAmount() {
        return mTipAmount;
    }

    @JsonProperty("rating")
    public Integer getRating() {
        return mRating;
    }

    @JsonProperty("category")
    public String getCategory() {
        return mCategory;
    }

    @JsonProperty("text")
    public String getText() {
        return mText;
    }

    @JsonProperty("label_ids")
    public List<Long> getLabelIds() {
        return mLabelIds;
    }
}
