/*
 * Wraps a ride's cancellation details in one Cancellation object bound to the "cancellation" key,
 * set once in the constructor and returned unchanged by the getter; an absent key leaves it null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.Cancellation;
import via.rider.infra.frontend.response.BaseResponse;

public class GetCancellationDetailsResponse extends BaseResponse {
    private final Cancellation mCancellation;

    @JsonCreator
    public GetCancellationDetailsResponse(@JsonProperty("uuid") String uuid,
                                          @JsonProperty("cancellation") Cancellation cancellation) {
        super(uuid);
        mCancellation = cancellation;
    }

    @JsonProperty("cancellation")
    public Cancellation getCancellation() {
        return mCancellation;
    }
}
