/*
 * Wraps one PricingBreakdown object, which Jackson reads from the pricing_breakdown key along with
 * the uuid passed to BaseResponse, and writes back under the same key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.PricingBreakdown;
import via.rider.infra.frontend.response.BaseResponse;

public class PriceBreakdownResponse extends BaseResponse {
    /**
     * Null when the reply has no pricing_breakdown key.
     */
    private final PricingBreakdown mPricingBreakdown;

    @JsonCreator
    public PriceBreakdownResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("pricing_breakdown") PricingBreakdown pricingBreakdown) {
        super(uuid);
        mPricingBreakdown = pricingBreakdown;
    }

    @JsonProperty("pricing_breakdown")
    public PricingBreakdown getPricingBreakdown() {
        return mPricingBreakdown;
    }
}
