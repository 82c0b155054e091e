/*
 * Carries one payment entry of a history as Jackson reads it: each JSON key maps to one
 * constructor argument, one final field and one getter that writes it back under the same key.
 * Amounts come in three shapes, an exact BigDecimal, boxed Doubles and ready-made strings, and
 * nothing here converts between them or checks that they agree. Ride and referral data nest as
 * RideHistoryDetails and ReferralDetails objects, and their own toString output appears inside
 * this one's.
 */
package via.rider.frontend.entity.history;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;

import via.rider.frontend.entity.payment.PaymentMethodType;

public class PaymentEvent implements Serializable {
    /**
     * Primitive, so with Jackson's default settings an event without "event_ts" reads as 0.0
     * instead of failing. No unit is fixed here.
     */
    private final double mEventTs;
    private final PaymentEventType mPaymentEventType;
    /**
     * BigDecimal keeps the decimal digits as the JSON gives them, unlike the Double amounts below,
     * which hold binary approximations.
     */
    private final BigDecimal mAmount;
    private final String mAmountStr;
    private final String mCardFourDigits;
    /**
     * Boxed, so it is null when "credit_amount" is missing or null, and callers must check before
     * unboxing. The same holds for mDirectAmount.
     */
    private final Double mCreditAmount;
    private final String mCreditAmountStr;
    /**
     * A string, not a number, so any arithmetic on the balance needs the caller to parse it first.
     */
    private final String mCreditBalance;
    private final Double mDirectAmount;
    private final String mDirectAmountStr;
    private final String mEventDescription;
    private final String mPaymentMethodName;
    private final PaymentMethodType mPaymentMethodType;
    private final ReferralDetails mReferralDetails;
    private final RideHistoryDetails mRideHistoryDetails;
    /**
     * The three flags are primitives and read as false when their "is_" keys are absent.
     */
    private final boolean mFailed;
    private final boolean mPostRide;
    private final boolean mWaived;

    @JsonCreator
    public PaymentEvent(@JsonProperty("event_ts") double eventTs,
                        @JsonProperty("payment_event_type") PaymentEventType paymentEventType,
                        @JsonProperty("amount") BigDecimal amount,
                        @JsonProperty("amount_str") String amountStr,
                        @JsonProperty("card_four_digits") String cardFourDigits,
                        @JsonProperty("credit_amount") Double creditAmount,
                        @JsonProperty("credit_amount_str") String creditAmountStr,
                        @JsonProperty("credit_balance") String creditBalance,
                        @JsonProperty("direct_amount") Double directAmount,
                        @JsonProperty("direct_amount_str") String directAmountStr,
                        @JsonProperty("event_description") String eventDescription,
                        @JsonProperty("payment_method_name") String paymentMethodName,
                        @JsonProperty("payment_method_type") PaymentMethodType paymentMethodType,
                        @JsonProperty("referral_details") ReferralDetails referralDetails,
                        @JsonProperty("ride_history_details") RideHistoryDetails rideHistoryDetails,
                        @JsonProperty("is_failed") boolean failed,
                        @JsonProperty("is_post_ride") boolean postRide,
                        @JsonProperty("is_waived") boolean waived) {
        mEventTs = eventTs;
        mPaymentEventType = paymentEventType;
        mAmount = amount;
        mAmountStr = amountStr;
        mCardFourDigits = cardFourDigits;
        mCreditAmount = creditAmount;
        mCreditAmountStr = creditAmountStr;
        mCreditBalance = creditBalance;
        mDirectAmount = directAmount;
        mDirectAmountStr = directAmountStr;
        mEventDescription = eventDescription;
        mPaymentMethodName = paymentMethodName;
        mPaymentMethodType = paymentMethodType;
        mReferralDetails = referralDetails;
        mRideHistoryDetails = rideHistoryDetails;
        mFailed = failed;
        mPostRide = postRide;
        mWaived = waived;
    }

    @JsonProperty("event_ts")
    public double getEventTs() {
        return mEventTs;
    }

    @JsonProperty("payment_event_type")
    public PaymentEventType getPaymentEventType() {
        return mPaymentEventType;
    }

    @JsonProperty("amount")
    public BigDecimal getAmount() {
        return mAmount;
    }

    @JsonProperty("amount_str")
    public String getAmountStr() {
        return mAmountStr;
    }

    @JsonProperty("card_four_digits")
    public String getCardFourDigits() {
        return mCardFourDigits;
    }

    @JsonProperty("credit_amount")
    public Double getCreditAmount() {
        return mCreditAmount;
    }

    @JsonProperty("credit_amount_str")
    public String getCreditAmountStr() {
        return mCreditAmountStr;
    }

    @JsonProperty("credit_balance")
    public String getCreditBalance() {
        return mCreditBalance;
    }

    @JsonProperty("direct_amount")
    public Double getDirectAmount() {
        return mDirectAmount;
    }

    @JsonProperty("direct_amount_str")
    public String getDirectAmountStr() {
        return mDirectAmountStr;
    }

    @JsonProperty("event_description")
    public String getEventDescription() {
        return mEventDescription;
    }

    @JsonProperty("payment_method_name")
    public String getPaymentMethodName() {
        return mPaymentMethodName;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() {
        return mPaymentMethodType;
    }

    @JsonProperty("referral_details")
    public ReferralDetails getReferralDetails() {
        return mReferralDetails;
    }

    /**
     * Returns the nested ride object, or null when the event carries none. No field here ties it
     * to the referral details, so both, either or neither may be set.
     */
    @JsonProperty("ride_history_details")
    public RideHistoryDetails getRideHistoryDetails() {
        return mRideHistoryDetails;
    }

    /**
     * By default Jackson would name an is-prefixed getter "failed". The annotation keeps the
     * written key "is_failed", matching the constructor.
     */
    @JsonProperty("is_failed")
    public boolean isFailed() {
        return mFailed;
    }

    @JsonProperty("is_post_ride")
    public boolean isPostRide() {
        return mPostRide;
    }

    @JsonProperty("is_waived")
    public boolean isWaived() {
        return mWaived;
    }

    /**
     * Every field by name and value, so two events with the same content give the same text.
     */
    @Override
    public String toString() {
        // The concatenation calls each nested object's own toString, so referral and ride details
        // expand into full text, and a null field prints as null.
        return "PaymentEvent{" + "eventTs=" + mEventTs + ", "
                + "paymentEventType=" + mPaymentEventType + ", "
                + "amount=" + mAmount + ", "
                + "amountStr=" + mAmountStr + ", "
                + "cardFourDigits=" + mCardFourDigits + ", "
                + "creditAmount=" + mCreditAmount + ", "
                + "creditAmountStr=" + mCreditAmountStr + ", "
                + "creditBalance=" + mCreditBalance + ", "
                + "directAmount=" + mDirectAmount + ", "
                + "directAmountStr=" + mDirectAmountStr + ", "
                + "eventDescription=" + mEventDescription + ", "
                + "paymentMethodName=" + mPaymentMethodName + ", "
                + "paymentMethodType=" + mPaymentMethodType + ", "
                + "referralDetails=" + mReferralDetails + ", "
                + "rideHistoryDetails=" + mRideHistoryDetails + ", "
                + "failed=" + mFailed + ", "
                + "postRide=" + mPostRide + ", "
                + "waived=" + mWaived + "}";
    }
}
