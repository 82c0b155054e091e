package via.rider.frontend.entity.history;

public enum PaymentEventType {
    RIDE,
    RIDE_CANCEL,
    RIDE_NO_SHOW,
    RIDE_PASSENGER_COUNT_CHANGE,
    BONUS,
    COMPENSATION,
    MANUAL_PAYMENT,
    REFERRAL,
    REFUND,
    REVOKE,
    SUBSCRIPTION_PURCHASE,
    SUBSCRIPTION_REFUND
}
