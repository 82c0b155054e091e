/*
 * Holds the most recent heartbeat response and an optional payment view request, each nullable and
 * set on its own. It exposes the request through PaymentViewPayloadProvider, so code written
 * against that interface can read it here as it does from other payloads.
 */
package via.rider.statemachine.payload;

import androidx.annotation.Nullable;

import via.rider.callbacks.PaymentViewPayloadProvider;
import via.rider.frontend.response.HeartBeatResponse;

/**
 * Payload of the states driven by the legacy map (accepted, boarded): the last heartbeat response
 * and the payment view request, if any.
 */
public class LegacyPayload implements PaymentViewPayloadProvider {
    @Nullable private HeartBeatResponse mHeartBeatResponse;
    @Nullable private PaymentViewPayload mPaymentViewPayload;

    public LegacyPayload() {
    }

    /**
     * Null until a heartbeat response is set; setting a new one replaces the previous one.
     */
    @Nullable
    public HeartBeatResponse getHeartBeatResponse() {
        return mHeartBeatResponse;
    }

    public void setHeartBeatResponse(@Nullable HeartBeatResponse heartBeatResponse) {
        mHeartBeatResponse = heartBeatResponse;
    }

    /**
     * Returns null while no payment view request has been set.
     */
    @Override
    @Nullable
    public PaymentViewPayload getPaymentViewPayload() {
        return mPaymentViewPayload;
    }

    public void setPaymentViewPayload(@Nullable PaymentViewPayload paymentViewPayload) {
        mPaymentViewPayload = paymentViewPayload;
    }

    @Override
    public String toString() {
        return "LegacyPayload{" +
                "mHeartBeatResponse=" + mHeartBeatResponse +
                ", mPaymentViewPayload=" + mPaymentViewPayload +
                '}';
    }
}
