/*
 * Carries payment history: the PaymentEvent list from payment_events and the value of
 * last_event_ts, both set once through the Jackson constructor and written back under the same
 * keys.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.history.PaymentEvent;
import via.rider.infra.frontend.response.BaseResponse;

public class PaymentHistoryResponse extends BaseResponse {
    private final List<PaymentEvent> mPaymentEvents;
    /**
     * A double taken as-is from last_event_ts; this class does no unit conversion. Under Jackson's
     * defaults a missing key gives 0.0.
     */
    private final double mLastEventTs;

    @JsonCreator
    public PaymentHistoryResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("payment_events") List<PaymentEvent> paymentEvents,
                                  @JsonProperty("last_event_ts") double lastEventTs) {
        super(uuid);
        mPaymentEvents = paymentEvents;
        mLastEventTs = lastEventTs;
    }

    @JsonProperty("payment_events")
    public List<PaymentEvent> getPaymentEvents() {
        return mPaymentEvents;
    }

    @JsonProperty("last_event_ts")
    public double getLastEventTs() {
        return mLastEventTs;
    }
}
